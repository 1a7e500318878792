/*
 * Drives the dataflow viewer through Swing. Each test builds a Dataflow in one of two ways:
 * directly, by loading a file into a frame with show, or through Dataflow.main with main. It then
 * checks the graph model, node components and popup menus through the static helpers, which
 * ServerModeTest also imports. Every window a test opens goes into windows so close can dispose
 * it. Network files are either the example file or temporary copies rewritten by network.
 */
package com.elnetec.so6.dataflow;

import static com.elnetec.Gui.all;
import static com.elnetec.Gui.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnetec.Gui;
import com.elnetec.graph.interfaces.Connection;
import com.elnetec.so6.dataflow.graph.ConnectionNode;
import com.elnetec.so6.dataflow.graph.So6GraphPanel;
import com.elnetec.so6.dataflow.graph.So6Node;
import com.elnetec.so6.dataflow.graph.So6SimpleGraphModel;
import com.elnetec.so6.dataflow.graph.SynchronizerNode;
import com.elnetec.so6.dataflow.util.So6PopupMenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataflowTest {
    /**
     * The "basedir" system property names the folder holding example-network.xml; with a null
     * parent, File resolves the name against the working directory.
     */
    static final File EXAMPLE = new File(System.getProperty("basedir"), "example-network.xml");
    private List<Window> windows = new ArrayList<>();

    /**
     * Deletes graphPos.bin before each test so that a position saved by an earlier test cannot
     * change the default (10, 10) that the position tests expect.
     */
    @Before
    public void forgetPositions() {
        new File("graphPos.bin").delete();
    }

    @After
    public void close() {
        for (Window w : windows) w.dispose();
    }

    /** The viewer on that file, in a window. */
    private Dataflow show(File network) throws Exception {
        // The network is loaded before the viewer is put in a frame and shown.
        Dataflow df = new Dataflow();
        df.load(network);
        JFrame f = new JFrame();
        f.getContentPane().add(df);
        f.setSize(600, 600);
        f.setVisible(true);
        windows.add(f);
        return df;
    }

    /** The viewer that main shows, with its arguments. */
    private Dataflow main(String... args) {
        Dataflow.main(args);
        // Dataflow.main opens its own frame, so the viewer is found through the window's title
        // instead of being returned.
        Window frame = Gui.window("Dataflow viewer");
        windows.add(frame);
        return all(frame, Dataflow.class).get(0);
    }

    static So6SimpleGraphModel model(Dataflow df) {
        // Takes the first So6GraphPanel under the viewer; the cast fails if its model is not a
        // So6SimpleGraphModel.
        return (So6SimpleGraphModel) all(df, So6GraphPanel.class).get(0).getGraphModel();
    }

    static So6Node node(Dataflow df, String id) {
        // A linear scan over every cell that expects each to be a So6Node.
        for (Object o : model(df).getCellList()) if (id.equals(((So6Node) o).getId())) return (So6Node) o;
        // A missing id fails the test with its name instead of returning null.
        throw new AssertionError("no node " + id);
    }

    static String texts(Component c) {
        StringBuilder s = new StringBuilder();
        // Label texts are joined with no separator, so a contains check can match across two
        // labels.
        for (JLabel l : all(c, JLabel.class)) s.append(l.getText());
        return s.toString();
    }

    static Point center(Component c) {
        // Bounds are in the parent's coordinates, and the centre is truncated to whole pixels.
        return new Point((int) c.getBounds().getCenterX(), (int) c.getBounds().getCenterY());
    }

    /** The items of the node's menu, none when it has no menu. */
    static List<JMenuItem> menu(So6Node node) {
        List<JMenuItem> items = new ArrayList<>();
        // A node has a menu only when a So6PopupMenu is registered as a mouse listener on its
        // component; the items of every such listener are gathered.
        for (Object l : node.getUI().getMouseListeners())
            if (l instanceof So6PopupMenu) items.addAll(all((So6PopupMenu) l, JMenuItem.class));
        return items;
    }

    private static File network(String bobTicket, String aliceWsc) throws Exception {
        File f = File.createTempFile("network", ".xml");
        f.deleteOnExit();
        // String.replace changes every occurrence, so every label="9" in the example becomes
        // bobTicket and alice's connection file path becomes aliceWsc.
        Files.writeString(f.toPath(), Files.readString(EXAMPLE.toPath()).replace("label=\"9\"", "label=\"" + bobTicket + "\"")
                .replace("/home/alice/demo/.so6/so6.wsc", aliceWsc));
        return f;
    }

    @Test
    public void showsTheSynchronizerItsConnectionsAndTheirWorkspaces() throws Exception {
        Dataflow df = show(EXAMPLE);
        // Five cells (the synchronizer, the two connection nodes c1 and c2, and the workspaces of
        // bob and alice), plus four links, each joining a connection node to the synchronizer or
        // to its workspace.
        assertEquals(5, model(df).getCellList().size());
        assertEquals(4, model(df).getConnections().size());
        SynchronizerNode sync = (SynchronizerNode) node(df, "/projects/demo/queue");
        ConnectionNode alice = (ConnectionNode) node(df, "/projects/demo/queue/c1");
        ConnectionNode bob = (ConnectionNode) node(df, "/projects/demo/queue/c2");
        // The synchronizer is at ticket 12; bob's connection is at 9, so it is not up to date,
        // while alice's connection is.
        assertEquals(12, sync.getTicket());
        assertEquals(node(df, "/home/bob/demo"), bob.getOtherCell(sync));
        assertTrue(alice.isUpToDate());
        assertFalse(bob.isUpToDate());
        assertTrue(texts(bob.getUI()), texts(bob.getUI()).contains("bob<br>/home/bob/demo/.so6/so6.wsc"));
        assertTrue(texts(bob.getUI()).contains("ticket 9"));
        StyleManager style = StyleManager.getInstance();
        // The background of every label showing a ticket must match its connection's state: the
        // up-to-date colour for alice and the need-update colour for bob.
        for (ConnectionNode c : new ConnectionNode[] {alice, bob})
            for (JLabel l : all(c.getUI(), JLabel.class))
                if (l.getText().contains("ticket"))
                    assertEquals(c.isUpToDate() ? style.getWsUpToDateColor() : style.getWsNeedUpdateColor(), l.getBackground());
        assertTrue(texts(sync.getUI()).contains("ticket 12"));
        assertTrue(texts(node(df, "/home/bob/demo").getUI()).contains("bob"));
    }

    @Test
    public void readsANetworkSeenFromAWorkspaceInPlaceOfThePreviousOne() throws Exception {
        File f = File.createTempFile("wsnetwork", ".xml");
        f.deleteOnExit();
        // A network seen from one workspace. c1 is at 3 and s1 at 3, so c1 is up to date; c2 is at
        // 1 and s2 at 2, so c2 is not. That gives five cells (w, c1, s1, c2, s2) and four links.
        Files.writeString(f.toPath(), "<network><workspace id='w' label='mine'>"
                + "<connection id='c1' label='3' ConnectionName='n' WscPath='p'><synchronizer id='s1' label='3'/></connection>"
                + "<connection id='c2' label='1' ConnectionName='n' WscPath='p'><synchronizer id='s2' label='2'/></connection>"
                + "</workspace></network>");
        Dataflow df = show(EXAMPLE);
        // Loading over the example that is already shown must replace it: the counts stay 5 and 4
        // rather than 10 and 8.
        df.load(f);
        assertEquals(5, model(df).getCellList().size());
        assertEquals(4, model(df).getConnections().size());
        assertEquals(node(df, "s1"), ((ConnectionNode) node(df, "c1")).getOtherCell(node(df, "w")));
        assertTrue(((ConnectionNode) node(df, "c1")).isUpToDate());
        assertFalse(((ConnectionNode) node(df, "c2")).isUpToDate());
    }

    @Test
    public void aFileThatDoesNotParseGivesAnErrorAndAnEmptyViewer() throws Exception {
        File f = File.createTempFile("broken", ".xml");
        f.deleteOnExit();
        Files.writeString(f.toPath(), "<network><synchronizer id='s'");
        // main runs on another thread so the test thread can find and dismiss the error's
        // "Message" window.
        new Thread(() -> Dataflow.main(new String[] {f.getPath()})).start();
        Window message = Gui.window("Message");
        windows.add(message);
        assertTrue(texts(message).contains("Error while trying to load data"));
        Gui.click(message, "OK");
        // After OK the viewer window still opens; it is registered so close disposes it.
        windows.add(Gui.window("Dataflow viewer"));
    }

    @Test
    public void loadsAUrlAndReloadsFromIt() throws Exception {
        File f = network("9", "/home/alice/demo/.so6/so6.wsc");
        Dataflow df = main(f.toURI().toURL().toString());
        assertEquals(5, model(df).getCellList().size());
        assertFalse(((ConnectionNode) node(df, "/projects/demo/queue/c2")).isUpToDate());
        // Raises bob's connection ticket from 9 to the synchronizer's 12, so a reload must show it
        // as up to date.
        Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("label=\"9\"", "label=\"12\""));
        ActionManager.getInstance().reload();
        assertTrue(((ConnectionNode) node(df, "/projects/demo/queue/c2")).isUpToDate());
    }

    @Test
    public void nodesDragAndConnectionsStayCentredBetweenTheirEnds() throws Exception {
        Dataflow df = show(EXAMPLE);
        So6Node sync = node(df, "/projects/demo/queue"), bob = node(df, "/home/bob/demo"), alice = node(df, "/home/alice/demo");
        ConnectionNode bobConnection = (ConnectionNode) node(df, "/projects/demo/queue/c2");
        // Every node starts at (10, 10) once no positions are saved.
        assertEquals(new Point(10, 10), sync.getPosition());
        // Dragging the synchronizer by (300, 300) gives (310, 310), and dragging bob by (250, 0)
        // gives (260, 10).
        drag(sync.getUI(), 300, 300);
        drag(bob.getUI(), 250, 0);
        assertEquals(new Point(310, 310), sync.getPosition());
        assertEquals(new Point(260, 10), bob.getPosition());
        assertCentred(bobConnection, bob, sync);

        // synchronizer and bob selected by a rectangle, then dragged together
        Component panel = all(df, So6GraphPanel.class).get(0);
        Rectangle around = sync.getUI().getBounds().union(bob.getUI().getBounds());
        // There is no press event: drag events from 5 px outside one corner of both nodes' bounds
        // to 5 px past the opposite corner, then a release, make the selection rectangle.
        Gui.mouse(panel, MouseEvent.MOUSE_DRAGGED, around.x - 5, around.y - 5);
        Gui.mouse(panel, MouseEvent.MOUSE_DRAGGED, around.x + around.width + 5, around.y + around.height + 5);
        Gui.mouse(panel, MouseEvent.MOUSE_RELEASED, around.x + around.width + 5, around.y + around.height + 5);
        assertTrue(sync.isSelected() && bob.isSelected() && !alice.isSelected());
        // Dragging one selected node moves every selected node: the synchronizer goes from (310,
        // 310) to (350, 340) and bob from (260, 10) to (300, 40), while alice, who is not
        // selected, stays at (10, 10).
        drag(bob.getUI(), 40, 30);
        assertEquals(new Point(350, 340), sync.getPosition());
        assertEquals(new Point(300, 40), bob.getPosition());
        assertEquals(new Point(10, 10), alice.getPosition());
        assertCentred(bobConnection, bob, sync);
    }

    /** On the workspace's x, half way between its ends' points. */
    private static void assertCentred(ConnectionNode connection, So6Node workspace, So6Node sync) {
        // Uses the workspace's first link and the connection node's first link, relying on these
        // going to the connection node and to the synchronizer respectively.
        Point ws = workspace.getConnectionPoint((Connection) workspace.getConnections().get(0));
        Point s = sync.getConnectionPoint((Connection) connection.getConnections().get(0));
        Point c = center(connection.getUI());
        // A tolerance of 1 px absorbs the integer rounding of the centre and of the midpoint.
        assertEquals(ws.x, c.x, 1);
        assertEquals((ws.y + s.y) / 2, c.y, 1);
    }

    @Test
    public void savedPositionsComeBackAtTheNextStart() throws Exception {
        Dataflow df = show(EXAMPLE);
        // Bob moves from (10, 10) to (210, 110).
        drag(node(df, "/home/bob/demo").getUI(), 200, 100);
        Gui.click(df, "Save position");
        // An empty task on the event thread lets work already queued by the click finish before
        // the next viewer reads the saved positions.
        Gui.onEdt(() -> {});
        Dataflow next = show(EXAMPLE);
        assertEquals(new Point(210, 110), node(next, "/home/bob/demo").getPosition());
        assertEquals(new Point(10, 10), node(next, "/home/alice/demo").getPosition());
    }

    @Test
    public void aConnectionWithItsWscFileOffersCommitAndUpdateThatReloadWhenClosed() throws Exception {
        // Alice's connection is pointed at a connection file that really exists, while c2 keeps
        // the path from the example; the test expects a menu only for c1.
        File wsc = File.createTempFile("so6", ".wsc");
        wsc.deleteOnExit();
        File f = network("9", wsc.getPath());
        Dataflow df = main(f.toURI().toURL().toString());
        assertTrue(menu(node(df, "/projects/demo/queue/c2")).isEmpty());
        List<JMenuItem> items = menu(node(df, "/projects/demo/queue/c1"));
        assertEquals(List.of("Commit", "Update"), List.of(items.get(0).getText(), items.get(1).getText()));

        // The menu must be showing before its Commit item can be clicked.
        Gui.popup(node(df, "/projects/demo/queue/c1").getUI());
        assertTrue(items.get(0).isShowing());
        Gui.click(items.get(0).getParent(), "Commit");
        Window commit = Gui.window("Commit on connection: " + wsc.getPath());
        // Rewrites the file while the commit window is open, so the reload on closing it picks up
        // ticket 12 for c2.
        Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("label=\"9\"", "label=\"12\""));
        Gui.click(commit, "Done");
        Gui.onEdt(() -> {});
        assertFalse(commit.isShowing());
        assertTrue(((ConnectionNode) node(df, "/projects/demo/queue/c2")).isUpToDate());

        // Update is started directly with the connection file's path, which also appears in the
        // window title.
        ActionManager.getInstance().update(wsc.getPath());
        Window update = Gui.window("Update connection: " + wsc.getPath());
        Gui.click(update, "Done");
        // Closing may not be immediate, so the test waits for the window to hide rather than
        // asserting at once.
        Gui.waitUntil("update closed", () -> !update.isShowing());
    }
}
