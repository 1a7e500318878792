/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.client;

/**
 * Thrown on the server could not be reached.
 */
public class UnableToContactServerException extends Exception {

    public UnableToContactServerException(Throwable cause) {
        super(cause);
    }
}
