/* Stand-in for the Dropbox Core SDK v1 Session: the link state of an app with the (local) Dropbox. */
package com.dropbox.client2.session;

public interface Session {
    enum AccessType { DROPBOX, APP_FOLDER }

    boolean isLinked();

    void unlink();
}
