/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.client;

/**
 * Thrown on bad login or password.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException() {
    }
}
