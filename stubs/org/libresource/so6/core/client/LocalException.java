/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.client;

/**
 * Thrown on a local failure.
 */
public class LocalException extends Exception {

    public LocalException(Throwable cause) {
        super(cause);
    }
}
