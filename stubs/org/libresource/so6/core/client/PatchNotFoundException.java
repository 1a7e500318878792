/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.client;

/**
 * Thrown on the patch asked for is not on the server.
 */
public class PatchNotFoundException extends Exception {

    public PatchNotFoundException() {
    }
}
