/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.net;

import org.libresource.so6.core.client.AuthenticationException;
import org.libresource.so6.core.client.ConnectionException;
import org.libresource.so6.core.client.LocalException;
import org.libresource.so6.core.client.PatchNotFoundException;
import org.libresource.so6.core.client.ServerException;
import org.libresource.so6.core.client.UnableToContactServerException;

/**
 * A client of an so6 server, seen from so6: its synchronizer queue, patches, workspaces and their
 * connections, and the network they form.
 */
public interface DataflowClientI {

    String addWsConnection(String wsId, String connectionUri, String wsName, String wscPath)
            throws LocalException, ServerException, AuthenticationException,
            UnableToContactServerException;

    void createWorkspace(String wsId) throws LocalException, ServerException,
            AuthenticationException, UnableToContactServerException;

    long getLastTicket() throws AuthenticationException, UnableToContactServerException,
            ServerException, ConnectionException, LocalException;

    /**
     * @return the path of a local file holding the network of the queue
     */
    String getNetworkFromQueue(String localQueueId) throws Exception;

    /**
     * @return the path of a local file holding the network of the workspace
     */
    String getNetworkFromWorkspace(String wsId) throws Exception;

    /**
     * @return the path of the downloaded patch
     */
    String getPatch(long ticket) throws AuthenticationException, PatchNotFoundException,
            UnableToContactServerException, ServerException, ConnectionException, LocalException;

    String getPatch(long fromTicket, long toTicket) throws AuthenticationException,
            PatchNotFoundException, UnableToContactServerException, ServerException,
            ConnectionException, LocalException;

    void removeBinExt(String name) throws AuthenticationException,
            UnableToContactServerException, ServerException, ConnectionException, LocalException;

    /**
     * @return one row a patch: its first ticket, its last ticket and its size in bytes
     */
    long[][] listPatch() throws AuthenticationException, UnableToContactServerException,
            ServerException, ConnectionException, LocalException;
}
