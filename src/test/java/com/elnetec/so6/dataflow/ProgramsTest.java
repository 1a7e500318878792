/*
 * Runs command-line programs against local HTTP servers and checks what they print or write.
 * CreateWorkspace gets its settings from system properties and creates a replica on a So6Server
 * started on a free port. The Test program is then run against a server on port 80, so those tests
 * need that port free on this machine. printed captures stdout or stderr for the duration of one
 * run.
 */
package com.elnetec.so6.dataflow;

import static org.junit.Assert.assertTrue;

import com.elnetec.Gui;
import com.elnetec.so6.dataflow.util.CreateWorkspace;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import org.junit.Test;

import so6server.So6Server;

public class ProgramsTest {
    /**
     * The synchronizer the replica connects to; the created connection id must start with it.
     */
    static final String QUEUE = "/projects/spine/home/spis/software/workshops/coreWS/devArea/spisNumDev";

    interface Program {
        void run() throws Exception;
    }

    /** What the program prints on that stream while it runs. */
    private static String printed(boolean err, Program program) throws Exception {
        PrintStream old = err ? System.err : System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The capture stream autoflushes, so output is in the buffer as soon as it is printed.
        if (err) System.setErr(new PrintStream(out, true)); else System.setOut(new PrintStream(out, true));
        try {
            program.run();
        } finally {
            // The original stream is restored in finally, even when the program throws.
            if (err) System.setErr(old); else System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void createWorkspaceCreatesAReplicaThatTheServerShows() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server's address.
        HttpServer server = So6Server.start(0, "demo", "secret");
        File base = Files.createTempDirectory("replica").toFile();
        try {
            // CreateGenericWsConnection copies so6.service.url into the client's properties when
            // it is set; the createLibresourceReplica.* properties carry the queue, folder, name
            // and credentials.
            System.setProperty("so6.service.url", "http://localhost:" + server.getAddress().getPort() + "/ls-so6/so6");
            System.setProperty("createLibresourceReplica.queueId", QUEUE);
            System.setProperty("createLibresourceReplica.basePath", base.getPath());
            System.setProperty("createLibresourceReplica.wsName", "replica");
            System.setProperty("createLibresourceReplica.login", "demo");
            System.setProperty("createLibresourceReplica.password", "secret");
            // Runs on its own thread because the program shows a "Message" window that the test
            // must dismiss.
            Thread main = new Thread(() -> {
                try {
                    // The only argument is the client class, which is instantiated through a
                    // constructor taking the connection's Properties.
                    CreateWorkspace.main(new String[] {ClientIHttpClient.class.getName()});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            main.start();
            Gui.click(Gui.window("Message"), "OK");
            // Waits at most 10 seconds for the program to end.
            main.join(10000);

            Properties wsc = new Properties();
            // The connection file is a Properties file at basePath/.so6/so6.wsc.
            wsc.load(Files.newInputStream(new File(base, ".so6/so6.wsc").toPath()));
            assertTrue(wsc.getProperty("so6.connection.id").startsWith(QUEUE));
            String network = Files.readString(new File(new ClientIHttpClient(wsc).getNetworkFromQueue(QUEUE)).toPath());
            // The workspace id is the canonical path of the base folder, as
            // CreateGenericWsConnection sets it.
            assertTrue(network.contains("<workspace id=\"" + base.getCanonicalPath() + "\" label=\"replica\"/>"));

            // Test asks port 80 of this machine for that queue's dataflow
            HttpServer on80 = So6Server.start(80, null, null);
            try {
                String answer = printed(false, () -> com.elnetec.so6.dataflow.Test.main(new String[0]));
                // Test prints the status code and then the body, so a good answer starts with 200
                // followed by the XML declaration.
                assertTrue(answer, answer.startsWith("200\n<?xml"));
                assertTrue(answer.contains("<synchronizer id=\"" + QUEUE + "\""));
            } finally {
                on80.stop(0);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void testAnswersTheServersChallengeWithItsCredentials() throws Exception {
        // The handler answers 200 only when the Authorization header equals this exact Basic
        // value; otherwise it returns 401 with a Basic challenge. A 200 therefore shows that Test
        // sent these credentials after the challenge.
        String credentials = "Basic " + Base64.getEncoder().encodeToString("demo-user:<password>".getBytes());
        // The server is bound to the loopback address only.
        HttpServer on80 = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        on80.createContext("/", exchange -> {
            boolean known = credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            if (!known) exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"courgette\"");
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(known ? 200 : 401, -1);
            exchange.close();
        });
        on80.start();
        try {
            String answer = printed(false, () -> com.elnetec.so6.dataflow.Test.main(new String[0]));
            assertTrue(answer, answer.startsWith("200\n"));
        } finally {
            on80.stop(0);
        }
    }

    @Test
    public void createWorkspaceWithTwoArgumentsPrintsItsUsage() throws Exception {
        // Two arguments are one too many, so the usage goes to stderr.
        String usage = printed(true, () -> CreateWorkspace.main(new String[] {"a", "b"}));
        assertTrue(usage.contains("The only parameter required is the client class name"));
    }
}
