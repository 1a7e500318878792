/*
 * Runs the viewer with no file. Dataflow.main first asks for the server, queue and credentials in
 * a configuration window, then shows the queue's network from a So6Server. A workspace connected
 * from the synchronizer's menu then appears as new nodes linked to it. A further test checks that
 * cancelling the configuration returns null. The graph helpers come from DataflowTest.
 */
package com.elnetec.so6.dataflow;

import static com.elnetec.Gui.all;
import static com.elnetec.so6.dataflow.DataflowTest.menu;
import static com.elnetec.so6.dataflow.DataflowTest.model;
import static com.elnetec.so6.dataflow.DataflowTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnetec.Gui;
import com.elnetec.graph.interfaces.Connection;
import com.elnetec.so6.dataflow.graph.ConnectionNode;
import com.elnetec.so6.dataflow.graph.So6Node;
import com.elnetec.so6.dataflow.util.DataflowConfiguration;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

import so6server.So6Server;

public class ServerModeTest {
    static final String QUEUE = "/projects/demo/queue";

    @Test
    public void showsTheServersNetworkAndConnectsNewWorkspacesToIt() throws Exception {
        HttpServer server = So6Server.start(0, "demo", "secret");
        try {
            // main runs on another thread so the test can fill in and close the configuration
            // window.
            new Thread(() -> Dataflow.main(new String[0])).start();
            Window config = Gui.window("Dataflow viewer configuration");
            Gui.fill(config, "http://localhost:" + server.getAddress().getPort(), QUEUE, "demo", "secret");
            Gui.click(config, "OK");
            Window frame = Gui.window("Dataflow viewer");
            Dataflow df = all(frame, Dataflow.class).get(0);
            // At first only the synchronizer is on the server, so the graph has one cell.
            assertEquals(1, model(df).getCellList().size());

            File base = Files.createTempDirectory("carol").toFile();
            Gui.popup(node(df, QUEUE).getUI());
            // The first menu item's parent is the popup, in which the item is clicked by its text.
            Gui.click(menu(node(df, QUEUE)).get(0).getParent(), "Connect a new workspace");
            Window form = Gui.window("Create Workspace");
            Gui.fill(form, "carol", base.getPath(), QUEUE, "demo", "secret");
            Gui.click(form, "OK");
            // The connection file appears when creation is done; the empty event-thread task lets
            // pending graph updates run before the cells are counted: the synchronizer, the
            // connection and the workspace.
            Gui.waitUntil("the new workspace", () -> new File(base, ".so6/so6.wsc").exists());
            Gui.onEdt(() -> {});
            assertEquals(3, model(df).getCellList().size());
            // The new workspace's node id is the canonical path of its folder.
            So6Node workspace = node(df, base.getCanonicalPath());
            assertTrue(DataflowTest.texts(workspace.getUI()).contains("carol"));
            ConnectionNode connection = (ConnectionNode) ((Connection) workspace.getConnections().get(0)).getOtherCell(workspace);
            // The connection of a workspace created here can make actions, and its menu starts
            // with Commit.
            assertTrue(connection.canMakeAction());
            assertEquals("Commit", menu(connection).get(0).getText());

            // the form opens again once the first creation is over
            Gui.popup(node(df, QUEUE).getUI());
            Gui.click(menu(node(df, QUEUE)).get(0).getParent(), "Connect a new workspace");
            Window again = Gui.window("Create Workspace");
            Gui.click(again, "Cancel");
            Gui.waitUntil("form closed", () -> !again.isShowing());
            // This test has no list of windows, so it disposes the frame itself.
            frame.dispose();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancellingTheConfigurationGivesNoData() throws Exception {
        // The array lets the lambda store its result; it starts non-null so that the null check
        // proves editProperties returned null.
        Hashtable[] result = {new Hashtable()};
        Thread edit = new Thread(() -> result[0] = new DataflowConfiguration().editProperties());
        edit.start();
        Gui.click(Gui.window("Dataflow viewer configuration"), "Cancel");
        edit.join(10000);
        // Joining with a timeout and then checking isAlive proves that editProperties returned
        // after Cancel.
        assertFalse(edit.isAlive());
        assertNull(result[0]);
    }
}
