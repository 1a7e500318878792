// so6's part, done with ClientIHttpClient against an so6 server; it prints what each call returns.
// After the build, with the server stand-in started as the README says:
//   java -cp 'target/classes:target/lib/*' ClientExample.java http://localhost:8080 demo secret
import com.elnetec.so6.dataflow.ClientIHttpClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.libresource.so6.core.engine.util.CryptUtil;

/**
 * Runs ClientIHttpClient one call at a time against a running so6 server and prints each result,
 * so the output shows what every call returns.
 */
public class ClientExample {

    /**
     * args holds the server base URL, the login and the plain password, in that order; the queue
     * and workspace paths are fixed.
     */
    public static void main(String[] args) throws Exception {
        String queue = "/projects/demo/queue", ws = "/home/alice/demo";
        Properties props = new Properties();
        props.setProperty("so6.service.url", args[0] + "/ls-so6/so6");
        props.setProperty("so6.queue.id", queue);
        props.setProperty("so6.user.login", args[1]);
        // The property holds the CryptUtil encoding of the password, not the password itself.
        props.setProperty("so6.user.password", CryptUtil.encode(args[2]));
        ClientIHttpClient client = new ClientIHttpClient(props);

        client.createWorkspace(ws);
        // The returned connection id is kept: notifyQueue needs it as so6.connection.id, and the
        // workspace's connection is removed by it at the end.
        String connection = client.addWsConnection(ws, queue, "alice", ws + "/.so6/so6.wsc");
        System.out.println("addWsConnection: " + connection);

        File patch = File.createTempFile("patch", ".txt");
        Files.writeString(patch.toPath(), "a first change");
        // The same temporary file is rewritten and sent twice, first for ticket 1 and then for
        // tickets 2 to 3, so each patch starts right after the last ticket.
        client.sendPatch(1, 1, patch.getPath(), true);
        Files.writeString(patch.toPath(), "two more changes");
        client.sendPatch(2, 3, patch.getPath(), true);
        System.out.println("getLastTicket: " + client.getLastTicket());
        System.out.println("listPatch: " + Arrays.deepToString(client.listPatch()));
        // Both getPatch calls return a local file path, which is read back as text; the range form
        // joins the patches for tickets 1 through 3.
        System.out.println("getPatch(2): " + Files.readString(new File(client.getPatch(2)).toPath()));
        System.out.println("getPatch(1, 3): " + Files.readString(new File(client.getPatch(1, 3)).toPath()));

        client.addBinExt("pdf");
        client.addBinExt("png");
        client.removeBinExt("pdf");
        System.out.println("getBinExt: " + client.getBinExt());

        // notifyQueue needs a connection id, so a second client is built from the same properties
        // once that id is set.
        props.setProperty("so6.connection.id", connection);
        new ClientIHttpClient(props).notifyQueue(3);
        System.out.println("getNetworkFromQueue:\n" + Files.readString(new File(client.getNetworkFromQueue(queue)).toPath()));
        System.out.println("getNetworkFromWorkspace:\n" + Files.readString(new File(client.getNetworkFromWorkspace(ws)).toPath()));

        // The connection is removed before its workspace, and the network printed last shows what
        // remains on the queue.
        client.removeWsConnection(ws, connection);
        client.removeWorkspace(ws);
        System.out.println("removed: " + Files.readString(new File(client.getNetworkFromQueue(queue)).toPath()));
    }
}
