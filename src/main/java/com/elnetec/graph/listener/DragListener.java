/*
 * Moves one component with the mouse while its cell is not selected, using drags on a source
 * component. The first drag event of a gesture fixes an anchor point, each later event shifts the
 * component by the pointer's offset from it, and release resets the gesture.
 */
package com.elnetec.graph.listener;

import com.elnetec.graph.interfaces.Cell;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class DragListener implements MouseMotionListener,MouseListener{
    protected Component ui;
    protected Cell cell;
	protected int x, y, dx, dy;
	protected boolean dragging = false;
	/**
	 * When enable is false the listener is built but not registered on c, so it gets events only
	 * if the caller adds it.
	 */
	public DragListener(Cell cell,Component ui,Component c,boolean enable){
        this.cell = cell;
	    this.ui=ui;
	    if (enable){
		    c.addMouseMotionListener(this);
		    c.addMouseListener(this);
	    }
    }
    public DragListener(Cell cell,Component ui,Component c){
        this(cell, ui, c, true);
    }
	public void mouseDragged(MouseEvent e) {
        if(cell.isSelected()) return;
		// The anchor is taken only on the first drag event after a release.
		if (!dragging) {
			x = e.getX();
			y = e.getY();
		}
		dragging = true;
		dx = e.getX() - x;
		dy = e.getY() - y;
		ui.setBounds(ui.getBounds().x+dx,ui.getBounds().y+dy,ui.getWidth(),ui.getHeight());
		ui.getParent().repaint();
	}
	public void mouseReleased(MouseEvent e) {
		dragging = false;
	}
	public void mouseMoved(MouseEvent e) {}
    public void mouseClicked(MouseEvent evt) {}
    public void mouseEntered(MouseEvent evt) {}
    public void mouseExited(MouseEvent evt) {}
    public void mousePressed(MouseEvent evt) {}
}
