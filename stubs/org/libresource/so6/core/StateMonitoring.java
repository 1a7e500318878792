/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core;

/**
 * Keeps the state of the sub-call in progress (a download, an upload) and how far it has gone.
 */
public class StateMonitoring {
    private static StateMonitoring instance;

    private int subCallWeight;
    private String subCallComment;
    private String stateComment;
    private long done;
    private long total;

    public static synchronized StateMonitoring getInstance() {
        if (instance == null) instance = new StateMonitoring();
        return instance;
    }

    public synchronized void setXMLMonitoringStartSubCall(int weight, String comment) {
        subCallWeight = weight;
        subCallComment = comment;
        setXMLMonitoringState(0, 0, comment);
    }

    public synchronized void setXMLMonitoringEndSubCall() {
        subCallWeight = 0;
        subCallComment = null;
    }

    /**
     * @param done bytes handled so far
     * @param total bytes expected
     */
    public synchronized void setXMLMonitoringState(long done, long total, String comment) {
        this.done = done;
        this.total = total;
        this.stateComment = comment;
    }
}
