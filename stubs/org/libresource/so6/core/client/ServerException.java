/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.client;

/**
 * Thrown on an error on the server's side.
 */
public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }
}
