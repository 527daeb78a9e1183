/* Stand-in for the Dropbox Core SDK v1 class DropboxException: any failure of the local-folder replacement. */
package com.dropbox.client2.exception;

/**
 * Thrown for every failure, where the SDK uses subclasses such as DropboxServerException.
 */
public class DropboxException extends Exception {
    public DropboxException(String message) { super(message); }
    public DropboxException(String message, Throwable cause) { super(message, cause); }
}
