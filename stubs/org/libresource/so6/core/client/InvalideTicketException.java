/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.client;

/**
 * Thrown on a ticket that does not follow the synchronizer's.
 */
public class InvalideTicketException extends Exception {

    public InvalideTicketException() {
    }
}
