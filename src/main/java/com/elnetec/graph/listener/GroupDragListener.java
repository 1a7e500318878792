/*
 * Shifts every selected cell's component by one shared pointer offset on each drag event and
 * repaints the parent once per event. Nothing moves until setGroupDragEnable(true) is called. The
 * first drag event sets the anchor and a release clears the gesture.
 */
package com.elnetec.graph.listener;

import com.elnetec.graph.interfaces.Cell;
import com.elnetec.graph.interfaces.GraphModel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

/**
 * Moves all selected cells of the graph together
 * by listening to the mouse motion
 */
public class GroupDragListener implements MouseMotionListener,MouseListener{
    protected GraphModel model;
    protected Component parentComponent;
    protected int x, y, dx, dy;
    protected boolean dragging = false;
    
    /**
     * Starts false, so group dragging is off right after construction.
     */
    protected boolean enableGroupDrag;
    public GroupDragListener(GraphModel model,Component parentComponent){
        this.model = model;
        this.parentComponent = parentComponent;
    }
    public void setGroupDragEnable(boolean b){
        this.enableGroupDrag = b;
    }
    
	public void mouseDragged(MouseEvent e) {
        if(!enableGroupDrag) return;
		if (!dragging) {
			x = e.getX();
			y = e.getY();
		}
		dragging = true;
		// Example: an anchor at (20,30) and an event at (25,28) give dx=5 and dy=-2, so each
		// selected cell moves 5 right and 2 up.
		dx = e.getX() - x;
		dy = e.getY() - y;
        // The cell list is cast unchecked to a list of Cell.
        for(Cell cell : (List<Cell>)model.getCellList()){
            if(cell.isSelected()){
                Component ui = cell.getUI();
                ui.setBounds(ui.getBounds().x+dx,ui.getBounds().y+dy,ui.getWidth(),ui.getHeight());
            }
        }
        parentComponent.repaint();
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
