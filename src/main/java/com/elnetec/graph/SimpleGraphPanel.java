/*
 * Displays a GraphModel in a Swing panel with no layout manager. Each cell's component becomes a
 * child of the panel, and each connection is drawn as a black line between its two end points
 * after the children have painted. The panel listens to the model so that cells added, removed or
 * reloaded there show up here. It also handles its own mouse events for rubber-band selection: a
 * drag draws a dashed XOR rectangle and selects the cells that lie wholly inside it, release
 * repaints to erase the rectangle, and a click deselects every cell. One shared group drag
 * listener is attached to every cell the panel adds.
 */
package com.elnetec.graph;

import com.elnetec.graph.interfaces.Cell;
import com.elnetec.graph.interfaces.Connection;
import com.elnetec.graph.interfaces.GraphModel;
import com.elnetec.graph.interfaces.GraphViewListener;
import com.elnetec.graph.listener.GroupDragListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.swing.JPanel;

public class SimpleGraphPanel extends JPanel implements GraphViewListener,
                                                        MouseMotionListener,
                                                        MouseListener {

    protected GraphModel model;
    protected boolean groupSelection = false;
    protected GroupDragListener groupDragListener;
    /**
     * Dashed stroke of width 2; the single dash entry 10 gives 10-pixel dashes separated by
     * 10-pixel gaps.
     */
    protected Stroke selectionStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{10}, 0);
    /**
     * Stays false until the first drag event after a release, so that event can fix the anchor
     * point.
     */
    private boolean startSelecting = false;
    private Point startingPoint;
    private Point currentPoint;
    private Rectangle rectangle;

    public SimpleGraphPanel(GraphModel model) {
        // With a null layout, children keep only the bounds that setBounds gives them, and the
        // preferred size is computed from those bounds below.
        super(null);
        this.model = model;
        this.model.addViewListener(this);
        this.groupDragListener = new GroupDragListener(model,this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void setGroupDragListener(GroupDragListener groupDragListener){
        this.groupDragListener = groupDragListener;
        // The model's reload calls this panel's reload, which re-adds every cell through addCell
        // and so attaches the new listener to each cell.
        this.model.reload();
    }

    public GraphModel getGraphModel() {
        return model;
    }

    public boolean isGroupSelectionAllowed() {
        return groupSelection;
    }

    /**
     * If true, let the user select cells by drawing a rectangle
     * @param groupSelection true if group selection is allowed, else false
     */
    public void enableGroupSelection(boolean groupSelection) {
        this.groupSelection = groupSelection;
    }

    public void enableGroupDragging(boolean dragging) {
        // Relies on groupDragListener being non-null; the constructor always sets it.
        groupDragListener.setGroupDragEnable(dragging);
    }

    public void setSelectionStroke(Stroke selectionStroke) {
        this.selectionStroke = selectionStroke;
    }

    public void paint(Graphics g){
        // Children paint first, so the connection lines are drawn on top of the cell components.
        super.paint(g);
        Object[] clist = model.getConnections().toArray();
        for (int i = 0; i < clist.length; i++)
            drawConnection(g, (Connection)clist[i]);
    }

    public void reload(){
        // Rebuilds the children wholly from the model's current cell list.
        this.removeAll();
        Object[] clist = model.getCellList().toArray();
        for (int i = 0; i < clist.length; i++)
            addCell((Cell)clist[i]);
        repaint();
    }

    /**
     * Preferred size is the farthest right and bottom edges of the children plus a 5-pixel margin,
     * e.g. a child at (100,40) sized 60x20 gives 165x65; with no children it is 5x5. The enclosing
     * JScrollPane uses this size for its scroll extent.
     */
    public Dimension getPreferredSize(){
        double width = 0, height = 0;
        Component[] cmps = getComponents();
        for (int i = 0; i < cmps.length; i++) {
            Rectangle r = cmps[i].getBounds();
            double px = r.getWidth() + r.getLocation().getX();
            double py = r.getHeight() + r.getLocation().getY();
            if (width < px)  width = px;
            if (height < py)  height = py;
        }
        return new Dimension((int)width+5, (int)height+5);
    }
    
    protected void drawConnection(Graphics g, Connection connection){
        // Both end points come from the cells; DefaultCell returns the center of its component's
        // bounds in this panel's coordinates.
        Point p1 = connection.getSource().getConnectionPoint(connection);
        Point p2 = connection.getTarget().getConnectionPoint(connection);
        g.setColor(Color.BLACK);
        g.drawLine(p1.x,p1.y,p2.x,p2.y);
    }

    public void addCell(Cell cell){
        Component c = cell.getUI();
        cell.addGroupDragListener(groupDragListener);
        add(c);
        // Uses the Rectangle(Dimension) constructor, so every new cell is placed at (0,0) at its
        // preferred size.
        c.setBounds(new Rectangle(c.getPreferredSize()));
        validate();
        repaint();
    }

    public void removeCell(Cell cell){
        remove(cell.getUI());
        validate();
        repaint();
    }

    public void mouseDragged(MouseEvent event) {
        if (!groupSelection) return;
         // First drag event: it fixes the anchor and draws a zero-size rectangle, so the erase on
         // the next step has a drawing to undo.
         if (!startSelecting) {
             startingPoint = new Point(event.getX(), event.getY());
             currentPoint  = new Point(event.getX(), event.getY());
             rectangle = computeRectangle();
             drawRect(getForeground(), getBackground());
         }
         startSelecting = true;
         // In XOR mode, drawing the same rectangle twice restores the pixels, and swapping the two
         // colors gives the same XOR result, so this call erases the previous rectangle and the
         // call after it draws the new one.
         drawRect(getForeground(), getBackground());
         currentPoint = new Point(event.getX(), event.getY());
         rectangle = computeRectangle();
         drawRect(getBackground(), getForeground());
         // Rectangle.contains(Rectangle) needs full containment, so a cell that is only partly
         // covered is deselected.
         for(Cell c : ((List<Cell>)model.getCellList())){
             Rectangle cellUIRect = c.getUI().getBounds();
             c.setSelected(rectangle.contains(cellUIRect));
         }
     }

     /**
      * Normalizes the rectangle so width and height are never negative for any drag direction,
      * e.g. start (50,80) and current (20,100) give x=20, y=80, w=30, h=20.
      */
     private Rectangle computeRectangle() {
         int x = Math.min(startingPoint.x, currentPoint.x);
         int y = Math.min(startingPoint.y, currentPoint.y);
         int width  = Math.abs(startingPoint.x - currentPoint.x);
         int height = Math.abs(startingPoint.y - currentPoint.y);
         return new Rectangle(x, y, width, height);
     }

     private void drawRect(Color fColor, Color bColor) {
         // Draws straight onto the panel outside paint; the next repaint removes the drawing,
         // which is why mouseReleased repaints.
         Graphics2D g2d = (Graphics2D) getGraphics();
         g2d.setColor(fColor);
         g2d.setXORMode(bColor);
         g2d.setStroke(selectionStroke);
         g2d.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
         g2d.dispose();
     }

     public void mouseMoved(MouseEvent event) {
     }

    public void mousePressed(MouseEvent event) {
        }
    public void mouseClicked(MouseEvent event) {
         // A click on the panel clears the selection of every cell in the model.
         for(Cell c : ((List<Cell>)model.getCellList())){
             c.setSelected(false);
         }
     }

     public void mouseReleased(MouseEvent event) {
         // Resetting the flag makes the next drag start a new anchor, and repaint removes the XOR
         // rectangle.
         startSelecting = false;
         repaint();
     }

     public void mouseEntered(MouseEvent event) {
     }

     public void mouseExited(MouseEvent event) {
     }

}
