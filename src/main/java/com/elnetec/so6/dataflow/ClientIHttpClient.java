package com.elnetec.so6.dataflow;

import com.elnetec.so6.dataflow.util.ProxyLoginPasswordPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.ProtocolException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.libresource.so6.core.StateMonitoring;
import org.libresource.so6.core.client.AuthenticationException;
import org.libresource.so6.core.client.ConnectionException;
import org.libresource.so6.core.client.InvalideTicketException;
import org.libresource.so6.core.client.LocalException;
import org.libresource.so6.core.client.PatchNotFoundException;
import org.libresource.so6.core.client.ServerException;
import org.libresource.so6.core.client.UnableToContactServerException;
import org.libresource.so6.core.engine.util.CryptUtil;
import org.libresource.so6.core.engine.util.MonitoredInputStream;
import org.libresource.so6.core.net.DataflowClientI;

/**
 * Client usable to contact the server when it is working over HTTP (workspace
 * queue) protocol
 */

public class ClientIHttpClient implements DataflowClientI {
	/**
	 * Defines the url of the network client to contact
	 */
	public static final String SO6_SERVICE_URL = "so6.service.url";
	/**
	 * Defines the path to the directory for downloaded file
	 */
	public static final String SO6_DOWNLOAD_DIR = "so6.download.dir";
	/**
	 * Defines the action to do. This property is not supposed to be initialised
	 * by user (this is a virtual property there)
	 */
	public static final String SO6_ACTION = "so6.action";

	/**
	 * 1024 * 1024 * 2 = 2,097,152 bytes. Every download method allocates a fresh buffer of this
	 * size.
	 */
	private static int BUFFER_SIZE = 1024 * 1024 * 2;

	/*
	 * Define the property used by client to send ticket
	 */

	/**
	 * Defines the property used to get or send patch ticket
	 */
	protected static final String SO6_PATCH_TICKET = "so6.patch.ticket";
	/**
	 * Defines the property used to get or send patch starting ticket
	 */
	protected static final String SO6_PATCH_FROM_TICKET = "so6.patch.from.ticket";
	/**
	 * Defines the property used to get or send patch ending ticket
	 */
	protected static final String SO6_PATCH_TO_TICKET = "so6.patch.to.ticket";
	/**
	 * Defines the property used to add a bin ext in server specs
	 */
	protected static final String SO6_BIN_EXT = "so6.bin.ext";

	/**
	 * Define synchronizer url property
	 */
	public static final String SO6_SYNCHRONIZER_URI = "so6.synchronizer.uri";

	/**
	 * Define replica ticket property
	 */
	public static final String SO6_REPLICA_TICKET = "so6.replica.ticket";

	/**
	 * Define workspace id property
	 */
	public static final String SO6_WORKSPACE_ID = "so6.ws.id";

	/**
	 * Define replica url property
	 */
	public static final String SO6_REPLICA_URI = "so6.replica.uri";

	/**
	 * Define wsc path property
	 */
	public static final String SO6_WSC_PATH = "so6.wsc.path";

	/**
	 * Define workspace / queue name property
	 */
	public static final String SO6_WS_NAME = "so6.ws.name";

	/**
	 * Define the property for ticket number validatation
	 */
	public static final String SO6_VALIDATE_TICKET_NUMBER = "so6.validate.ticket.number";

	/**
	 * Defines the code returned when everything is fine
	 */
	public static final int STATUS_CODE_OK = 200;
	/**
	 * Defines the code returned on authentication error (basic http)
	 */
	public static final int STATUS_CODE_AUTH_ERROR = 402;
	/**
	 * Defines the code return on server side error
	 */
	public static final int STATUS_CODE_SERVER_ERROR = 403;
	/**
	 * Defines the code returned on invalide ticket
	 */
	public static final int STATUS_CODE_INVALIDE_TICKET = 404;
	/**
	 * Defines the code returned when patch ask is refused because of server
	 * specified
	 */
	public static final int STATUS_CODE_PATCH_NOT_FOUND = 405;

	private HttpClient httpClient;

	private String serviceUrl;
	private String login;
	/**
	 * Holds the decoded password, not the encoded value from the properties.
	 */
	private String password;

	private String downloadDir;
	/**
	 * Holds the value of so6.queue.id, which the constructor requires.
	 */
	private String synchronizerURI = null;
	/**
	 * Holds the value of so6.connection.id.
	 */
	private String replicaURI = null;

	/**
	 * Initialise ClientIHttpClient with specified properties
	 * 
	 * @param props
	 *            properties defining client configuration
	 */
	public ClientIHttpClient(Properties props) {

		// So6 stores file some where...
		// Use a directory of this client's own under the temp dir: createTempDirectory gives it a
		// new name and, where the file system has owner rights, only the owner may enter it.
		try {
			downloadDir = Files.createTempDirectory(
					"so6.tmp_" + System.getProperty("user.name")).toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		httpClient = new HttpClient();

		initProxy(httpClient);

		serviceUrl = props.getProperty(SO6_SERVICE_URL);
		login = props.getProperty("so6.user.login");
		// The property holds the password in CryptUtil's encoded form, decoded once here. Without
		// the property, password stays null and createPost sends no credentials.
		if (props.getProperty("so6.user.password") != null)
			password = CryptUtil.decode(props
					.getProperty("so6.user.password"));

		// The queue id becomes the synchronizer URI sent with every request. The connection id is
		// optional and used only by notifyQueue.
		synchronizerURI = props.getProperty("so6.queue.id");
		replicaURI = props.getProperty("so6.connection.id");

		// Only the service URL and the queue id are required. Login, password and connection id
		// may be missing.
		if (serviceUrl == null || synchronizerURI == null) {
			throw new RuntimeException(
					"Properties are missing for ClientIHttpClient initilisation");
		}
	}

	private void initProxy(HttpClient httpClient) {
		String proxyHost = System.getProperty("proxyHost");
		int proxyPort = -1;
		if (System.getProperty("proxyPort") != null) {
			// A non-numeric port makes Integer.parseInt throw NumberFormatException, which leaves
			// the constructor.
			proxyPort = Integer.parseInt(System.getProperty("proxyPort"));
		}

		// Proxy sources are tried in this order: the proxyHost system property, the Java Web Start
		// property, deployment.proxy.http.host, then the PAC URL. A later source is used only
		// while no host has been found.
		if (proxyHost == null
				&& System.getProperty("deployment.javaws.proxy.http") != null) {
			proxyHost = System.getProperty("deployment.javaws.proxy.http");
			// The stripped prefix is "http:" followed by two backslashes, so http:\\host becomes
			// host. A prefix written with forward slashes is kept as it is.
			if (proxyHost.startsWith("http:\\\\")) {
				proxyHost = proxyHost.substring("http:\\\\".length());
			}
			if (System.getProperty("deployment.javaws.proxy.httpport") != null) {
				proxyPort = Integer.parseInt(System
						.getProperty("deployment.javaws.proxy.httpport"));
			}
		} else if (proxyHost == null
				&& System.getProperty("deployment.proxy.http.host") != null) {
			proxyHost = System.getProperty("deployment.proxy.http.host");
			if (proxyHost.startsWith("http:\\\\")) {
				proxyHost = proxyHost.substring("http:\\\\".length());
			}
			if (System.getProperty("deployment.proxy.http.port") != null) {
				proxyPort = Integer.parseInt(System
						.getProperty("deployment.proxy.http.port"));
			}
		}

		if (proxyHost == null
				&& System.getProperty("deployment.proxy.auto.config.url") != null) {
			// OK try to inspect the PAC file
			try {
				URL pacFileURL = new URL(System
						.getProperty("deployment.proxy.auto.config.url"));
				// TODO: No workaround for the moment (except launching a custom
				// PAC parser)
				proxyHost = pacFileURL.getHost();
				// URL.getPort returns -1 when the URL names no port, and the block below turns
				// that into 80.
				proxyPort = pacFileURL.getPort();
			} catch (Exception e) {
				// A malformed PAC URL is printed and otherwise ignored, leaving proxyHost null so
				// that no proxy is set.
				e.printStackTrace();
			}
		}

		// A proxy port given without any host is ignored.
		if (proxyHost != null) {
			if (proxyPort == -1) {
				proxyPort = 80; // Default value should be ok
			}
			httpClient.getHostConfiguration().setProxy(proxyHost, proxyPort);

			ProxyLoginPasswordPanel proxyPanel = new ProxyLoginPasswordPanel(
					"Proxy authentication");
			// The credentials apply to every host and realm through AuthScope.ANY. They are sent
			// preemptively, without waiting for a 407 challenge.
			if (proxyPanel.isAuthentificationAvailable()) {
				httpClient.getState().setProxyCredentials(
						AuthScope.ANY,
						new UsernamePasswordCredentials(proxyPanel.getLogin(),
								proxyPanel.getPassword()));
				httpClient.getParams().setAuthenticationPreemptive(true);
			}
		}
	}

	/**
	 * The credentials travel as two plain request headers named "login" and "password", not as an
	 * HTTP Authorization header.
	 */
	private void basicHTTPLogin(String login, String password,
			PostMethod postMethod) {
		postMethod.addRequestHeader("login", login);
		postMethod.addRequestHeader("password", password);
	}

	/**
	 * Build the local path of a downloaded file, making sure it stays inside
	 * the download directory
	 * 
	 * @param fileName
	 *            the name of the file given by the server
	 * @return the path of the file in the download directory
	 */
	private String getDownloadFilePath(String fileName) throws LocalException {
		boolean inside;
		try {
			File base = new File(downloadDir).getCanonicalFile();
			// Canonical forms resolve ".." and symbolic links, so the check sees where the file
			// would really be written. With base /tmp/so6.tmp_u, "p12" has parent /tmp/so6.tmp_u
			// and is accepted. "../p12" has parent /tmp and "sub/p12" has parent
			// /tmp/so6.tmp_u/sub, and both are rejected.
			File dest = new File(base, fileName).getCanonicalFile();
			File parent = dest.getParentFile();
			inside = parent != null && parent.equals(base);
		} catch (IOException e) {
			throw new LocalException(e);
		}
		if (!inside) {
			throw new LocalException(new IOException("Invalid file name: "
					+ fileName));
		}
		// The path is built from the raw downloadDir, not the canonical base. It names the same
		// file because the check above proved the name is a direct child of that directory.
		return downloadDir + File.separator + fileName;
	}

	/**
	 * Create a basic Post method using same action
	 * 
	 * @param action
	 *            the action to add to Post
	 * @return the Post method formated for interacting with client web service
	 */
	private PostMethod createPost(String action) {
		// Every action is a POST to the same serviceUrl, and the so6.action header selects the
		// operation on the server.
		PostMethod postMethod = new PostMethod(serviceUrl);
		postMethod.addRequestHeader(SO6_ACTION, action);
		postMethod.addRequestHeader(SO6_SYNCHRONIZER_URI, synchronizerURI);

		// Credentials are attached only when both login and password are set.
		if (login != null && password != null) {
			basicHTTPLogin(login, password, postMethod);
		}
		return postMethod;
	}

	/**
	 * @see org.libresource.so6.core.net.DataflowClientI#addWsConnection(String,
	 *      String, String, String)
	 */
	public String addWsConnection(String wsId, String connectionUri,
			String wsName, String wscPath) throws LocalException,
			ServerException, AuthenticationException,
			UnableToContactServerException {
		PostMethod postMethod = createPost("addWsConnection");
		postMethod.addRequestHeader(SO6_WORKSPACE_ID, wsId);
		postMethod.addRequestHeader(SO6_SYNCHRONIZER_URI, connectionUri);
		postMethod.addRequestHeader(SO6_WS_NAME, wsName);
		postMethod.addRequestHeader(SO6_WSC_PATH, wscPath);

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			// The body is read before releaseConnection, because releasing discards any unread
			// response. The status is checked afterwards, so the connection is already released
			// whichever branch runs.
			String respBody = postMethod.getResponseBodyAsString();
			postMethod.releaseConnection();

			switch (statusCode) {
			case STATUS_CODE_OK:
				return respBody;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException(
						"Server error on addWsConnection. Status code="
								+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}
	}

	/**
	 * add a particular bin ext to manage
	 */
	public void addBinExt(String ext) throws AuthenticationException,
			UnableToContactServerException, ServerException,
			ConnectionException, LocalException {
		PostMethod postMethod = createPost("addBinExt");
		// Unlike the other actions, the extension is sent as a form parameter in the POST body,
		// not as a header.
		postMethod.addParameter(SO6_BIN_EXT, ext);

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			// The body is read only to drain the response before the connection is released.
			postMethod.getResponseBodyAsString();
			postMethod.releaseConnection();
			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException("Server error on addBinExt. Status code="
						+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}

	}

	/**
	 * @see org.libresource.so6.core.net.DataflowClientI#createWorkspace(String)
	 */
	public void createWorkspace(String wsId) throws LocalException,
			ServerException, AuthenticationException,
			UnableToContactServerException {
		PostMethod postMethod = createPost("createWorkspace");
		postMethod.addRequestHeader(SO6_WORKSPACE_ID, wsId);

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			postMethod.getResponseBodyAsString();
			postMethod.releaseConnection();

			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException(
						"Server error on createWorkspace. Status code="
								+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}
	}

	/**
	 * get bin ext managed
	 */
	public String getBinExt() throws AuthenticationException,
			UnableToContactServerException, ServerException,
			ConnectionException, LocalException {
		PostMethod postMethod = createPost("getBinExt");

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			String binNameExt = postMethod.getResponseBodyAsString();
			postMethod.releaseConnection();
			switch (statusCode) {
			case STATUS_CODE_OK:
				return binNameExt;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException("Server error on getBinExt. Status code="
						+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}
	}

	/**
	 * @see org.libresource.so6.core.net.DataflowClientI#getLastTicket()
	 */
	public long getLastTicket() throws AuthenticationException,
			UnableToContactServerException, ServerException,
			ConnectionException, LocalException {
		PostMethod postMethod = createPost("getLastTicket");

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			switch (statusCode) {
			case STATUS_CODE_OK:
				// The ticket is read from the "lastTicket" response header, not from the body.
				return Long.parseLong(postMethod
						.getResponseHeader("lastTicket").getValue());
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException(
						"Server error on getLastTicket. Status code="
								+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		} finally {
			postMethod.releaseConnection();
		}
	}

	/**
	 * @see org.libresource.so6.core.net.DataflowClientI#getNetworkFromQueue(String)
	 */
	public String getNetworkFromQueue(String localQueueId) throws Exception {
		PostMethod postMethod = createPost("getNetworkFromQueue");
		postMethod.addRequestHeader("so6.queue.id", localQueueId);

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			// Only a 200 has a body to copy below; any other status gives the connection back now.
			if (statusCode != STATUS_CODE_OK)
				postMethod.releaseConnection();
			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException(
						"Server error on getNetworkFromWorkspace. Status code="
								+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}

		// The status has already been checked, so nothing is written to disk for a failed call.
		// The body is copied to a new temp file in downloadDir named with the "queueNetwork"
		// prefix, and the caller gets its path.
		try {
			File networkFile = File.createTempFile("queueNetwork", null,
					new File(downloadDir));
			InputStream is = postMethod.getResponseBodyAsStream();
			try (OutputStream os = new FileOutputStream(networkFile)) {
				int read = -1;
				byte[] buffer = new byte[BUFFER_SIZE];
				while ((read = is.read(buffer)) != -1) {
					os.write(buffer, 0, read);
				}
			}
			is.close();
			// The connection stays held until the whole body has been copied.
			postMethod.releaseConnection();

			return networkFile.getPath();

		} catch (Exception e) {
			// Releasing the connection also closes the response stream.
			postMethod.releaseConnection();
			throw new LocalException(e);
		}
	}

	/**
	 * @see org.libresource.so6.core.net.DataflowClientI#getNetworkFromWorkspace(String)
	 */
	public String getNetworkFromWorkspace(String wsId) throws Exception {
		PostMethod postMethod = createPost("getNetworkFromWorkspace");
		postMethod.addRequestHeader(SO6_WORKSPACE_ID, wsId);

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			// Only a 200 has a body to copy below; any other status gives the connection back now.
			if (statusCode != STATUS_CODE_OK)
				postMethod.releaseConnection();
			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException(
						"Server error on getNetworkFromWorkspace. Status code="
								+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}

		// The body goes to a temp file in downloadDir named with the "wsNetwork" prefix, and the
		// caller gets its path.
		try {
			File networkFile = File.createTempFile("wsNetwork", null,
					new File(downloadDir));
			InputStream is = postMethod.getResponseBodyAsStream();
			try (OutputStream os = new FileOutputStream(networkFile)) {
				int read = -1;
				byte[] buffer = new byte[BUFFER_SIZE];
				while ((read = is.read(buffer)) != -1) {
					os.write(buffer, 0, read);
				}
			}
			is.close();
			postMethod.releaseConnection();

			return networkFile.getPath();

		} catch (Exception e) {
			// Releasing the connection also closes the response stream.
			postMethod.releaseConnection();
			throw new LocalException(e);
		}
	}

	/**
	 * @see org.libresource.so6.core.net.DataflowClientI#getPatch(long)
	 */
	public String getPatch(long ticket) throws AuthenticationException,
			PatchNotFoundException, UnableToContactServerException,
			ServerException, ConnectionException, LocalException {
		PostMethod postMethod = createPost("getPatch");
		postMethod.addRequestHeader(SO6_PATCH_TICKET, Long.toString(ticket));

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			// Only a 200 has a body to copy below; any other status gives the connection back now.
			if (statusCode != STATUS_CODE_OK)
				postMethod.releaseConnection();
			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			case STATUS_CODE_INVALIDE_TICKET:
			// Both 404 and 405 are reported as PatchNotFoundException.
			case STATUS_CODE_PATCH_NOT_FOUND:
				throw new PatchNotFoundException();
			default:
				throw new ServerException("Server error on getPatch. Status code="
						+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}

		// This call and setXMLMonitoringEndSubCall bracket the download for StateMonitoring. The
		// end call is reached only when the copy completes without an exception.
		StateMonitoring.getInstance().setXMLMonitoringStartSubCall(1, "");

		String patchName = postMethod.getResponseHeader("patchName").getValue();
		// The patch name comes from a response header, so it goes through getDownloadFilePath
		// before it is used as the name of a file to write.
		String destFileName = getDownloadFilePath(patchName);

		MonitoredInputStream is = null;
		// The Content-Length header gives MonitoredInputStream the expected total size of the
		// download.
		try {
			is = new MonitoredInputStream(postMethod
					.getResponseBodyAsStream(), Long
					.parseLong(postMethod.getResponseHeader("Content-Length")
							.getValue()));
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
		is.setComment("Download finished", "Downloading");

		try (OutputStream os = new FileOutputStream(destFileName)) {
			int read = -1;
			byte[] buffer = new byte[BUFFER_SIZE];
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}

			is.close();
		} catch (Exception e) {
			// The file is closed by then; releasing the connection also closes the response stream.
			postMethod.releaseConnection();
			throw new LocalException(e);
		}

		StateMonitoring.getInstance().setXMLMonitoringEndSubCall();
		postMethod.releaseConnection();
		return destFileName;
	}

	/**
	 * @see org.libresource.so6.core.net.DataflowClientI#getPatch(long, long)
	 */
	public String getPatch(long fromTicket, long toTicket)
			throws AuthenticationException, PatchNotFoundException,
			UnableToContactServerException, ServerException,
			ConnectionException, LocalException {
		// The range form uses the action "getPatch2" and sends both tickets as headers. The
		// download that follows works like getPatch(long).
		PostMethod postMethod = createPost("getPatch2");
		postMethod.addRequestHeader(SO6_PATCH_FROM_TICKET, Long
				.toString(fromTicket));
		postMethod.addRequestHeader(SO6_PATCH_TO_TICKET, Long
				.toString(toTicket));

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			// Only a 200 has a body to copy below; any other status gives the connection back now.
			if (statusCode != STATUS_CODE_OK)
				postMethod.releaseConnection();
			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			case STATUS_CODE_INVALIDE_TICKET:
			case STATUS_CODE_PATCH_NOT_FOUND:
				throw new PatchNotFoundException();
			default:
				throw new ServerException("Server error on getPatch(2). Status code="
						+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}

		StateMonitoring.getInstance().setXMLMonitoringStartSubCall(1, "");

		String patchName = postMethod.getResponseHeader("patchName").getValue();
		String destFileName = getDownloadFilePath(patchName);

		MonitoredInputStream is = null;
		try {
			is = new MonitoredInputStream(postMethod
					.getResponseBodyAsStream(), Long
					.parseLong(postMethod.getResponseHeader("Content-Length")
							.getValue()));
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
		is.setComment("Download finished", "Downloading");

		try (OutputStream os = new FileOutputStream(destFileName)) {
			int read = -1;
			byte[] buffer = new byte[BUFFER_SIZE];
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}

			is.close();
		} catch (Exception e) {
			// The file is closed by then; releasing the connection also closes the response stream.
			postMethod.releaseConnection();
			throw new LocalException(e);
		}

		StateMonitoring.getInstance().setXMLMonitoringEndSubCall();
		postMethod.releaseConnection();
		return destFileName;
	}

	/**
	 * get the internal properties managed by servlet
	 * 
	 * @return the names of the properties to be managed
	 */
	public static String[] getInternalPropertyList() {
		// These are the keys the servlet manages. All but so6.xml.autodetect are read by the
		// constructor.
		String[] propsName = { "so6.queue.id",
				"so6.user.login", "so6.user.password",
				SO6_SERVICE_URL, "so6.connection.id",
				"so6.xml.autodetect" };
		return propsName;
	}

	public void notifyQueue(long ticket) throws Exception {
		PostMethod postMethod = createPost("notifyQueue");
		// replicaURI comes from so6.connection.id, which the constructor does not require, so it
		// may be null here.
		postMethod.addRequestHeader(SO6_REPLICA_URI, replicaURI);
		postMethod.addRequestHeader(SO6_REPLICA_TICKET, Long.toString(ticket));

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			postMethod.getResponseBodyAsString();
			postMethod.releaseConnection();

			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException(
						"Server error on notifyQueue. Status code=" + statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}

	}

	public void notifyWorkspaceConnections(String wsId, String[] connectionIds)
			throws LocalException, ServerException, AuthenticationException,
			UnableToContactServerException {
		throw new ServerException(
				"Not yet implemented (notifyWorkspaceConnections)");
	}

	/**
	 * @see org.libresource.so6.core.net.DataflowClientI#removeBinExt(String)
	 */
	public void removeBinExt(String name) throws AuthenticationException,
			UnableToContactServerException, ServerException,
			ConnectionException, LocalException {
		PostMethod postMethod = createPost("removeBinExt");
		// The extension is sent as a form parameter, the same way addBinExt sends it.
		postMethod.addParameter(SO6_BIN_EXT, name);

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			postMethod.getResponseBodyAsString();
			postMethod.releaseConnection();
			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException("Server error on removeBinExt. Status code="
						+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}
	}

	public void removeWorkspace(String wsId) throws LocalException,
			ServerException, AuthenticationException,
			UnableToContactServerException {
		PostMethod postMethod = createPost("removeWorkspace");
		postMethod.addRequestHeader(SO6_WORKSPACE_ID, wsId);

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			postMethod.getResponseBodyAsString();
			postMethod.releaseConnection();

			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException(
						"Server error on removeWorkspace. Status code="
								+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}
	}

	public void removeWsConnection(String localWsId, String connectionId)
			throws LocalException, ServerException, AuthenticationException,
			UnableToContactServerException {
		PostMethod postMethod = createPost("removeWsConnection");
		postMethod.addRequestHeader(SO6_WORKSPACE_ID, localWsId);
		postMethod.addRequestHeader(SO6_SYNCHRONIZER_URI, connectionId);

		try {
			int statusCode = httpClient.executeMethod(postMethod);
			postMethod.getResponseBodyAsString();
			postMethod.releaseConnection();

			switch (statusCode) {
			case STATUS_CODE_OK:
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			default:
				throw new ServerException(
						"Server error on removeWsConnection. Status code="
								+ statusCode);
			}
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		}
	}

	/**
	 * send a patch to a let him be patched....
	 * 
	 * @param fromTicket
	 *            the start ticket of the patch to send
	 * @param toTicket
	 *            the last ticket of the patch
	 * @param patchPath
	 *            a string containing the local path reference to the patch file
	 * @param verifyTicketNumber
	 *            a boolean telling if numbers of tickets should be verified
	 * 
	 * @throws AuthenticationException
	 * @throws InvalideTicketException
	 * @throws UnableToContactServerException
	 * @throws ServerException
	 * @throws ConnectionException
	 * @throws LocalException
	 */
	public void sendPatch(long fromTicket, long toTicket, String patchPath,
			boolean verifyTicketNumber) throws AuthenticationException,
			InvalideTicketException, UnableToContactServerException,
			ServerException, ConnectionException, LocalException {
		PostMethod postMethod = null;
		// The finally block releases the connection on every path, including after the exceptions
		// thrown from the switch.
		try {
			postMethod = createPost("sendPatch");
			postMethod.addRequestHeader(SO6_PATCH_FROM_TICKET, Long
					.toString(fromTicket));
			postMethod.addRequestHeader(SO6_PATCH_TO_TICKET, Long
					.toString(toTicket));
			postMethod.addRequestHeader(SO6_SYNCHRONIZER_URI, synchronizerURI);
			// The flag is sent as the text "true" or "false" in a header. The ticket check itself
			// happens on the server.
			postMethod.addRequestHeader(SO6_VALIDATE_TICKET_NUMBER, Boolean
					.toString(verifyTicketNumber));
			File patchFile = new File(patchPath);
			int statusCode = 0;
			// The patch file stays open while it is sent, and is closed once the request is done,
			// whether it succeeded, was retried or failed.
			InputStream fis = null;
			try {
				fis = new MonitoredInputStream(new FileInputStream(
						patchFile), patchFile.length());
				InputStreamRequestEntity isre = new InputStreamRequestEntity(
						fis, patchFile.length());
				postMethod.setRequestEntity(isre);
				statusCode = httpClient.executeMethod(postMethod);
				System.out.println("Ok the first time");
			} catch (ProtocolException e) {
				System.out.println("Failed the first time");
				fis.close();
				fis = new MonitoredInputStream(new FileInputStream(
						patchFile), patchFile.length());
				InputStreamRequestEntity isre = new InputStreamRequestEntity(
						fis, patchFile.length());
				postMethod.setRequestEntity(isre);
				statusCode = httpClient.executeMethod(postMethod);

			} finally {
				if (fis != null)
					fis.close();
			}
			switch (statusCode) {
			// An upload succeeds only on 202, not STATUS_CODE_OK. A 200 here falls to the default
			// branch and is reported as a ServerException.
			case HttpStatus.SC_ACCEPTED:
				postMethod.getResponseBodyAsString();
				break;
			case STATUS_CODE_AUTH_ERROR:
				throw new AuthenticationException();
			// In this action 404 becomes InvalideTicketException. In getPatch the same code is
			// reported as PatchNotFoundException.
			case STATUS_CODE_INVALIDE_TICKET:
				throw new InvalideTicketException();
			default:
				throw new ServerException("Server error on sendPatch. Status code="
						+ statusCode);
			}

		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		} catch (NumberFormatException e) {
			throw new LocalException(e);
		} finally {
			// return connection
			postMethod.releaseConnection();
		}
	}

	/**
	 * @see org.libresource.so6.core.net.DataflowClientI#listPatch()
	 */
	public long[][] listPatch() throws AuthenticationException,
			UnableToContactServerException, ServerException,
			ConnectionException, LocalException {
		PostMethod postMethod = createPost("listPatch");
		int statusCode = 0;
		String respBody = null;
		try {
			statusCode = httpClient.executeMethod(postMethod);
			// The body is read right after execution, before the status switch, so it is already
			// in memory when the lines are parsed.
			respBody = postMethod.getResponseBodyAsString();
		} catch (HttpException e) {
			throw new UnableToContactServerException(e);
		} catch (IOException e) {
			throw new LocalException(e);
		} finally {
			postMethod.releaseConnection();
		}
		long[][] result = null;
		switch (statusCode) {
		case STATUS_CODE_OK:
			// Each line holds three numbers separated by single spaces and becomes one row of
			// longs, e.g. "3 7 1024" gives {3, 7, 1024}. StringTokenizer skips empty tokens, so
			// blank lines produce no row and an empty body gives a zero-row array.
			StringTokenizer stk = new StringTokenizer(respBody, "\n");
			List tokenList = new ArrayList();

			while (stk.hasMoreTokens()) {
				tokenList.add(stk.nextToken());
			}

			result = new long[tokenList.size()][3];
			for (int i = 0; i < result.length; i++) {
				result[i][0] = Long.parseLong(((String) tokenList.get(i))
						.split(" ")[0]);
				result[i][1] = Long.parseLong(((String) tokenList.get(i))
						.split(" ")[1]);
				result[i][2] = Long.parseLong(((String) tokenList.get(i))
						.split(" ")[2]);
			}
			break;
		case STATUS_CODE_AUTH_ERROR:
			throw new AuthenticationException();
		default:
			throw new ServerException("Server error on listPatch. Status code="
					+ statusCode);
		}

		return result;
	}
}
