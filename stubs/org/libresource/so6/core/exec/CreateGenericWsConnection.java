/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.exec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.libresource.so6.core.client.AuthenticationException;
import org.libresource.so6.core.client.LocalException;
import org.libresource.so6.core.client.ServerException;
import org.libresource.so6.core.client.UnableToContactServerException;
import org.libresource.so6.core.engine.util.CryptUtil;
import org.libresource.so6.core.net.DataflowClientI;

/**
 * Creates a workspace and connects it to a synchronizer: the workspace's base folder, its
 * connection file (basePath/.so6/so6.wsc, the client's properties and the connection id), and the
 * workspace and connection on the server, through a client of the given class.
 */
public class CreateGenericWsConnection {
    private String basePath, wsName, clientClass, login, password, synchronizerUri;
    private Properties moreProperties;

    /**
     * @param clientClass a DataflowClientI with a constructor taking its Properties
     * @param moreProperties added to the client's properties, or null
     */
    public CreateGenericWsConnection(String basePath, String wsName, String clientClass,
            String login, String password, String synchronizerUri, Properties moreProperties) {
        this.basePath = basePath;
        this.wsName = wsName;
        this.clientClass = clientClass;
        this.login = login;
        this.password = password;
        this.synchronizerUri = synchronizerUri;
        this.moreProperties = moreProperties;
    }

    /**
     * @return the connection file
     */
    public String execute() throws AuthenticationException, ServerException, IOException,
            UnableToContactServerException, LocalException {
        File base = new File(basePath).getCanonicalFile();
        File wsc = new File(base, ".so6" + File.separator + "so6.wsc");
        if (!wsc.getParentFile().isDirectory() && !wsc.getParentFile().mkdirs())
            throw new IOException("Unable to create " + wsc.getParent());

        Properties props = new Properties();
        if (System.getProperty("so6.service.url") != null)
            props.setProperty("so6.service.url", System.getProperty("so6.service.url"));
        props.setProperty("so6.queue.id", synchronizerUri);
        props.setProperty("so6.user.login", login);
        props.setProperty("so6.user.password", CryptUtil.encode(password));
        if (moreProperties != null) props.putAll(moreProperties);

        DataflowClientI client;
        try {
            client = (DataflowClientI) Class.forName(clientClass)
                    .getConstructor(Properties.class).newInstance(props);
        } catch (ReflectiveOperationException e) {
            throw new LocalException(e.getCause() != null ? e.getCause() : e);
        }
        // The base folder's path is the workspace's id.
        String wsId = base.getPath();
        client.createWorkspace(wsId);
        props.setProperty("so6.connection.id",
                client.addWsConnection(wsId, synchronizerUri, wsName, wsc.getPath()));
        OutputStream os = new FileOutputStream(wsc);
        try {
            props.store(os, "so6 connection of workspace " + wsName);
        } finally {
            os.close();
        }
        return wsc.getPath();
    }
}
