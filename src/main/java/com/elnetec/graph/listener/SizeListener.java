package com.elnetec.graph.listener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * Resizes a component by dragging a handle: while dragging, the new bounds are outlined with the
 * stroke; on release the component takes them, never below the minimum size.
 */
public class SizeListener implements MouseMotionListener, MouseListener {
    protected Component ui;
    protected Stroke stroke;
    protected Dimension minimumSize;
    /** The bounds being dragged to, in the parent's coordinates; null while not resizing. */
    protected Rectangle outline;
    /** Where the press was, in the parent's coordinates, and the size then. */
    protected Point start;
    protected Dimension startSize;

    public SizeListener(Component ui, Component handle, Stroke stroke, Dimension minimumSize) {
        this.ui = ui;
        this.stroke = stroke;
        this.minimumSize = minimumSize;
        handle.addMouseListener(this);
        handle.addMouseMotionListener(this);
    }

    public void mousePressed(MouseEvent e) {
        start = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), ui.getParent());
        startSize = ui.getSize();
    }

    /**
     * The size grows by as much as the mouse has moved since the press.
     */
    public void mouseDragged(MouseEvent e) {
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), ui.getParent());
        if (outline != null) drawOutline();
        outline = new Rectangle(ui.getX(), ui.getY(),
                Math.max(minimumSize.width, startSize.width + p.x - start.x),
                Math.max(minimumSize.height, startSize.height + p.y - start.y));
        drawOutline();
    }

    public void mouseReleased(MouseEvent e) {
        if (outline == null) return;
        ui.setBounds(outline);
        outline = null;
        ui.validate();
        ui.getParent().repaint();
    }

    /**
     * In XOR mode a second draw of the same outline erases it.
     */
    protected void drawOutline() {
        Graphics2D g2d = (Graphics2D) ui.getParent().getGraphics();
        g2d.setColor(ui.getParent().getForeground());
        g2d.setXORMode(ui.getParent().getBackground());
        g2d.setStroke(stroke);
        g2d.draw(outline);
        g2d.dispose();
    }

    public void mouseMoved(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
}
