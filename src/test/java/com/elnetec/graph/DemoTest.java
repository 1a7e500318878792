/*
 * Starts the graph Demo before each test, waits for its frame titled Graph, finds the
 * SimpleGraphPanel in it and keeps the model's first three cells as a, b and c. The frame is
 * disposed after each test. Tests drive the UI with Gui's synthetic mouse events, then check cell
 * locations, sizes, selection and borders in the panel's coordinates. The checks assume a and b
 * start at the origin.
 */
package com.elnetec.graph;

import static com.elnetec.Gui.all;
import static com.elnetec.Gui.drag;
import static com.elnetec.Gui.mouse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnetec.Gui;
import com.elnetec.graph.interfaces.Cell;
import com.elnetec.graph.interfaces.Connection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DemoTest {
    private Window frame;
    private SimpleGraphPanel panel;
    private Cell a, b, c;

    @Before
    public void startDemo() {
        Demo.main(new String[0]);
        frame = Gui.window("Graph");
        panel = all(frame, SimpleGraphPanel.class).get(0);
        // The order of getCellList fixes which cell is a, b and c; a is the one that carries the
        // Drag, Content and R labels.
        List<Cell> cells = panel.getGraphModel().getCellList();
        a = cells.get(0);
        b = cells.get(1);
        c = cells.get(2);
    }

    @After
    public void close() {
        frame.dispose();
    }

    private JLabel label(Cell cell, String text) {
        // Searches the cell's component tree for a label with exactly that text and fails the test
        // when there is none.
        for (JLabel l : all(cell.getUI(), JLabel.class)) if (text.equals(l.getText())) return l;
        throw new AssertionError("no label " + text);
    }

    /**
     * A cell counts as marked only when its border is a LineBorder whose colour is exactly
     * Color.BLUE.
     */
    private static boolean bordered(Cell cell) {
        return ((JComponent) cell.getUI()).getBorder() instanceof LineBorder
                && ((LineBorder) ((JComponent) cell.getUI()).getBorder()).getLineColor().equals(Color.BLUE);
    }

    @Test
    public void showsThreeCellsJoinedInACycle() {
        // One component per cell; the connections add no components.
        assertEquals(3, panel.getComponentCount());
        label(a, "Drag");
        label(a, "Content");
        label(a, "R");
        // Three connections with two per cell form the cycle a-b-c, and a's first connection joins
        // it to b from either end.
        assertEquals(3, panel.getGraphModel().getConnections().size());
        for (Cell cell : new Cell[] {a, b, c}) assertEquals(2, cell.getConnections().size());
        Connection ab = (Connection) a.getConnections().get(0);
        assertEquals(b, ab.getOtherCell(a));
        assertEquals(a, ab.getOtherCell(b));
    }

    @Test
    public void draggingMovesACellAndItsLinesFollow() {
        drag(b.getUI(), 120, 80);
        assertEquals(new Point(120, 80), b.getUI().getLocation());
        // b's second connection is taken to have b as its source, so its point is b's centre; for
        // example a 60x40 label at (120,80) gives (150,100).
        Connection bc = (Connection) b.getConnections().get(1);
        Component ui = b.getUI();
        assertEquals(new Point(ui.getX() + ui.getWidth() / 2, ui.getY() + ui.getHeight() / 2),
                bc.getSource().getConnectionPoint(bc));

        // A moves by its bar only
        drag(label(a, "Content"), 50, 50);
        // Dragging the content leaves a at the origin, while the Drag bar moves it by (50,60).
        assertEquals(new Point(0, 0), a.getUI().getLocation());
        drag(label(a, "Drag"), 50, 60);
        assertEquals(new Point(50, 60), a.getUI().getLocation());
    }

    @Test
    public void theCornerResizesANeverBelowFiftyByFifty() {
        // Each drag on R changes the size by the mouse movement; the -300 drag takes both sides
        // below 50, so both clamp to 50, which holds if the grown size is under 350.
        int width = a.getUI().getWidth(), height = a.getUI().getHeight();
        drag(label(a, "R"), 100, 70);
        assertEquals(width + 100, a.getUI().getWidth());
        assertEquals(height + 70, a.getUI().getHeight());
        drag(label(a, "R"), -300, -300);
        assertEquals(50, a.getUI().getWidth());
        assertEquals(50, a.getUI().getHeight());
    }

    @Test
    public void rectangleSelectionBordersTheCellsInsideThatThenMoveTogether() {
        // b and c are placed inside the rectangle from (90,90) to (280,200), and a is placed below
        // it at y 250.
        Gui.onEdt(() -> {
            b.getUI().setLocation(100, 100);
            c.getUI().setLocation(200, 100);
            a.getUI().setLocation(150, 250);
        });
        // The rectangle starts at the first drag event, with no press, and the release ends the
        // selection.
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 90, 90);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 280, 200);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 280, 200);
        assertTrue(b.isSelected() && c.isSelected());
        assertFalse(a.isSelected());
        assertTrue(bordered(b) && bordered(c));
        assertFalse(bordered(a));

        // Dragging one selected cell moves every selected cell by the same (10,20), while the
        // unselected a stays.
        drag(b.getUI(), 10, 20);
        assertEquals(new Point(110, 120), b.getUI().getLocation());
        assertEquals(new Point(210, 120), c.getUI().getLocation());
        assertEquals(new Point(150, 250), a.getUI().getLocation());

        // A click at (5,5), where no cell now lies, clears both the selection and the blue
        // borders.
        mouse(panel, MouseEvent.MOUSE_CLICKED, 5, 5);
        assertFalse(b.isSelected() || c.isSelected());
        assertFalse(bordered(b));
    }
}
