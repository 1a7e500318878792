/*
 * Integration tests of ClientIHttpClient against a local so6 server. The server is started once
 * for the class on a port picked by the system, with login demo and password secret, and is
 * stopped after all tests. Tests that need fresh state get a client on a queue of their own,
 * numbered by a shared counter, so patches and workspaces don't mix between tests. Other tests
 * start a throwaway HttpServer or set proxy system properties to check refused paths and proxy
 * login. Downloads come back as local file paths, which the tests read as text.
 */
package com.elnetec.so6.dataflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnetec.Gui;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.libresource.so6.core.client.AuthenticationException;
import org.libresource.so6.core.client.InvalideTicketException;
import org.libresource.so6.core.client.LocalException;
import org.libresource.so6.core.client.PatchNotFoundException;
import org.libresource.so6.core.client.ServerException;
import org.libresource.so6.core.engine.util.CryptUtil;

import so6server.So6Server;

public class ClientIHttpClientTest {
    private static HttpServer server;
    /**
     * Counts the queues handed out so far; client() raises it, and a test reads it back to name
     * its own queue.
     */
    private static int queues;

    @BeforeClass
    public static void startServer() throws Exception {
        server = So6Server.start(0, "demo", "secret");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static Properties properties(String url, String queue, String password) {
        Properties props = new Properties();
        props.setProperty("so6.service.url", url);
        props.setProperty("so6.queue.id", queue);
        props.setProperty("so6.user.login", "demo");
        // The property holds the CryptUtil encoding of the password, not the password itself.
        props.setProperty("so6.user.password", CryptUtil.encode(password));
        return props;
    }

    private static String url(HttpServer s) {
        // getAddress gives the real port that the system picked for port 0.
        return "http://localhost:" + s.getAddress().getPort() + "/ls-so6/so6";
    }

    /** A client of a queue of its own. */
    private static ClientIHttpClient client() {
        // The counter is raised first, so the first client's queue is /queue1.
        return new ClientIHttpClient(properties(url(server), "/queue" + (++queues), "secret"));
    }

    private static String read(String path) throws Exception {
        return Files.readString(new File(path).toPath());
    }

    private static File patch(String text) throws Exception {
        // A null suffix gives the default .tmp, and deleteOnExit removes the file when the JVM
        // ends.
        File f = File.createTempFile("patch", null);
        f.deleteOnExit();
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test
    public void workspacesConnectionsAndTheNetworkTheyForm() throws Exception {
        ClientIHttpClient client = client();
        // This relies on client() having just raised queues, so it names the same queue.
        String queue = "/queue" + queues;
        client.createWorkspace("/ws/a");
        String id = client.addWsConnection("/ws/a", queue, "a", "/ws/a/.so6/so6.wsc");
        client.createWorkspace("/ws/b");
        client.addWsConnection("/ws/b", queue, "b", "/ws/b/.so6/so6.wsc");
        // One patch covering tickets 1 to 4 brings the queue to ticket 4, which the expected
        // label="4" below matches.
        client.sendPatch(1, 4, patch("x").getPath(), true);
        Properties props = properties(url(server), queue, "secret");
        // notifyQueue needs so6.connection.id, so a second client is built for connection a; it
        // reports a at ticket 4, which becomes that connection's label.
        props.setProperty("so6.connection.id", id);
        new ClientIHttpClient(props).notifyQueue(4);

        String network = client.getNetworkFromQueue(queue);
        // The network file is written under java.io.tmpdir.
        assertTrue(network.startsWith(System.getProperty("java.io.tmpdir")));
        assertTrue(read(network).contains("<synchronizer id=\"" + queue + "\" label=\"4\">"));
        assertTrue(read(network).contains("<connection id=\"" + id + "\" label=\"4\" ConnectionName=\"a\" WscPath=\"/ws/a/.so6/so6.wsc\">"));
        assertTrue(read(network).contains("<workspace id=\"/ws/b\" label=\"b\"/>"));
        // Seen from a workspace, the workspace is the outer element and its synchronizer nests
        // inside it.
        String fromWs = read(client.getNetworkFromWorkspace("/ws/a"));
        assertTrue(fromWs.contains("<workspace id=\"/ws/a\" label=\"a\">"));
        assertTrue(fromWs.contains("<synchronizer id=\"" + queue + "\" label=\"4\"/>"));

        client.removeWsConnection("/ws/a", id);
        // Removing connection a drops /ws/a from the network, and removing workspace b then leaves
        // no connection.
        assertFalse(read(client.getNetworkFromQueue(queue)).contains("/ws/a"));
        client.removeWorkspace("/ws/b");
        assertFalse(read(client.getNetworkFromQueue(queue)).contains("<connection"));
        try {
            // Removing the same connection a second time is refused, and the ServerException
            // message carries 403.
            client.removeWsConnection("/ws/a", id);
            fail("removed twice");
        } catch (ServerException e) {
            assertTrue(e.getMessage().contains("403"));
        }
    }

    /** How many of this process's open files are that one, as Linux's /proc lists them. */
    private static long openCount(File file) throws Exception {
        // The canonical path is used so that it can equal the resolved targets of the /proc fd
        // links; this works on Linux only.
        Path path = file.getCanonicalFile().toPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException e) {
                    return false; // the listing's own handle, closed since
                }
            }).count();
        }
    }

    @Test
    public void patchesAreSentListedAndFetchedByTicket() throws Exception {
        ClientIHttpClient client = client();
        File first = patch("first");
        client.sendPatch(1, 1, first.getPath(), true);
        // No open handle on the file right after sending shows that sendPatch closed it.
        assertEquals("the sent patch is closed", 0, openCount(first));
        client.sendPatch(2, 3, patch("second").getPath(), true);
        assertEquals(3, client.getLastTicket());
        // Each row begins with a patch's from and to tickets, in the order they were sent.
        assertArrayEquals(new long[][] {{1, 1, 5}, {2, 3, 6}}, client.listPatch());
        assertEquals("second", read(client.getPatch(2)));
        // downloads go to a folder of the client's own, which no other user may read or write
        assertEquals(PosixFilePermissions.fromString("rwx------"),
                Files.getPosixFilePermissions(new File(client.getPatch(2)).getParentFile().toPath()));
        // The range 1 to 3 joins the first and second patches into one file.
        assertEquals("firstsecond", read(client.getPatch(1, 3)));
        try {
            // The last ticket is 3, so a patch starting at 5 leaves a gap and is refused.
            client.sendPatch(5, 5, patch("gap").getPath(), true);
            fail("a ticket that does not follow");
        } catch (InvalideTicketException e) {
        }
        try {
            // The second patch covers tickets 2 to 3, so no patch ends at 2 and the range 1 to 2
            // is not found.
            client.getPatch(1, 2);
            fail("no patch ends at 2");
        } catch (PatchNotFoundException e) {
        }
    }

    @Test
    public void binaryExtensions() throws Exception {
        ClientIHttpClient client = client();
        client.addBinExt("pdf");
        client.addBinExt("png");
        client.removeBinExt("pdf");
        // getBinExt returns the remaining extensions as one string, which is just png once pdf is
        // removed.
        assertEquals("png", client.getBinExt());
    }

    @Test
    public void aWrongPasswordIsAnAuthenticationError() throws Exception {
        try {
            // The first call that reaches the server reports the wrong password as an
            // AuthenticationException.
            new ClientIHttpClient(properties(url(server), "/queue", "wrong")).getLastTicket();
            fail("accepted a wrong password");
        } catch (AuthenticationException e) {
        }
    }

    @Test
    public void aPatchNameThatLeavesTheDownloadFolderIsRefused() throws Exception {
        // A loopback server that answers every request with a patchName of ../escaped-patch and a
        // 4-byte body.
        HttpServer evil = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        evil.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("patchName", "../escaped-patch");
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("evil".getBytes());
            exchange.close();
        });
        evil.start();
        try {
            new ClientIHttpClient(properties(url(evil), "/queue", "secret")).getPatch(1);
            fail("wrote outside the download folder");
        } catch (LocalException e) {
            // Besides the LocalException, no escaped-patch file may appear in tmpdir.
            assertFalse(new File(System.getProperty("java.io.tmpdir"), "escaped-patch").exists());
        } finally {
            evil.stop(0);
        }
    }

    @Test
    public void aProxySetBySystemPropertiesIsUsedWithTheLoginAskedForIt() throws Exception {
        // proxyHost and proxyPort are the JVM's standard HTTP proxy properties; here they make the
        // test server act as the proxy.
        System.setProperty("proxyHost", "localhost");
        System.setProperty("proxyPort", Integer.toString(server.getAddress().getPort()));
        try {
            ClientIHttpClient[] client = new ClientIHttpClient[1];
            // The constructor runs on another thread because it waits on the Proxy authentication
            // dialog, which this thread fills in.
            Thread create = new Thread(() -> client[0] = new ClientIHttpClient(
                    properties("http://so6.invalid/ls-so6/so6", "/queue", "secret")));
            create.start();
            // The first field takes the proxy user and the second the proxy password.
            Gui.fill(Gui.window("Proxy authentication"), "proxyuser", "proxypass");
            Gui.click(Gui.window("Proxy authentication"), "OK");
            // Waits up to 10 seconds; if construction has not finished by then, client[0] is still
            // null and the next line fails.
            create.join(10000);
            // so6.invalid is reached through the proxy alone
            assertEquals(0, client[0].getLastTicket());
        } finally {
            // The proxy properties are cleared in finally, so later tests connect directly.
            System.clearProperty("proxyHost");
            System.clearProperty("proxyPort");
        }
    }
}
