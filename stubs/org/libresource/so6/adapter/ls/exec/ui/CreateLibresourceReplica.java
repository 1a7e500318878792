/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.adapter.ls.exec.ui;

import java.util.Properties;

import org.libresource.so6.core.exec.CreateGenericWsConnection;

/**
 * Creates a local replica of a synchronizer: a workspace connected to it.
 */
public class CreateLibresourceReplica {

    /**
     * @param queueId the synchronizer URI
     * @param clientClass the DataflowClientI class that talks to the server
     */
    public CreateLibresourceReplica(String queueId, String basePath, String login,
            String password, String wsName, String clientClass, Properties moreProperties)
            throws Exception {
        new CreateGenericWsConnection(basePath, wsName, clientClass, login, password, queueId,
                moreProperties).execute();
    }
}
