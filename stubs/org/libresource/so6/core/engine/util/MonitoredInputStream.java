/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.engine.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.libresource.so6.core.StateMonitoring;

/**
 * Passes the bytes of a stream through and reports how many have gone, against the expected total,
 * to StateMonitoring.
 */
public class MonitoredInputStream extends FilterInputStream {
    private long total;
    private long count;
    private String doneComment = "";
    private String doingComment = "";

    public MonitoredInputStream(InputStream in, long total) {
        super(in);
        this.total = total;
    }

    /**
     * @param done said once every byte has gone
     * @param doing said until then
     */
    public void setComment(String done, String doing) {
        this.doneComment = done;
        this.doingComment = doing;
    }

    public int read() throws IOException {
        int b = super.read();
        if (b != -1) report(1);
        return b;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = super.read(buffer, offset, length);
        if (read > 0) report(read);
        return read;
    }

    private void report(int read) {
        count += read;
        StateMonitoring.getInstance().setXMLMonitoringState(count, total,
                count < total ? doingComment : doneComment);
    }
}
