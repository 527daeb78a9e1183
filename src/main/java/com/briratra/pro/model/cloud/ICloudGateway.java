package com.briratra.pro.model.cloud;

import com.briratra.pro.model.cloud.revisions.IRevisionsProvider;

/**
 * Interface to contain sync contracts for particular cloud implementations.
 */
public interface ICloudGateway extends ICloudSync, IRevisionsProvider, ICloudConnector {
	/**
	 * Identifies which cloud backend this gateway talks to.
	 */
	CloudType getType();
}
