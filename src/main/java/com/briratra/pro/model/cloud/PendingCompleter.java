/*
 * Wraps a completer so that each finished operation first makes the gateway start its next queued
 * operation, and then passes the status to the wrapped completer, if there is one.
 */
package com.briratra.pro.model.cloud;

public class PendingCompleter implements Completer {

	private final CloudGateway synchronizer;
	private final Completer child;

	public PendingCompleter(Completer child, CloudGateway synchronizer) {
		this.child = child;
		this.synchronizer = synchronizer;
	}

	@Override
	public void didFinish(Status result) {
		synchronizer.executeNextOperationFromFromQueue();
		if (child != null) {
			child.didFinish(result);
		}
	}
}
