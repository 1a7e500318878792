/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.client;

/**
 * Thrown on the transfer with the server broke.
 */
public class ConnectionException extends Exception {

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
