/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.exec.ui;

/**
 * so6's window for a commit of a workspace connection, named by its connection file.
 */
public class Commit extends ActionPanel {

    public Commit(String connection) {
        super("Commit", connection);
    }
}
