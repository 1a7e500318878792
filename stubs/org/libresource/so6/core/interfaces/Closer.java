/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.interfaces;

/**
 * Told when so6's window for an action is done with.
 */
public interface Closer {

    void exit();
}
