/*
 * Moves every selected non-connection cell by the mouse offset during a drag, then refreshes each
 * moved node, re-centres the ConnectionNode at the other end of each of its connections and
 * repaints the parent so the wires follow.
 */
package com.elnetec.so6.dataflow.graph;

import com.elnetec.graph.interfaces.Cell;
import com.elnetec.graph.interfaces.Connection;
import com.elnetec.graph.interfaces.GraphModel;
import com.elnetec.graph.listener.GroupDragListener;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Iterator;

public class So6GroupDragListener extends GroupDragListener {
  public So6GroupDragListener(GraphModel model, Component component) {
    super(model,component);
  }


  public void mouseDragged(MouseEvent e) {
    // Does nothing while group dragging is disabled.
    if (!enableGroupDrag) return;
    // x and y are taken only on the first event of a drag, so dx and dy are measured from that
    // start point.
    if (!dragging) {
      x = e.getX();
      y = e.getY();
    }
    dragging = true;
    dx = e.getX() - x;
    dy = e.getY() - y;
    Iterator it = model.getCellList().iterator();
    while (it.hasNext()) {
      final Cell cell = (Cell) it.next();

      // Connection nodes are not moved directly; they are re-placed from their neighbours below.
      if (!cell.isSelected() || cell instanceof ConnectionNode) continue;
      // Moved first, so that its connections centre on where it now is.
      Component comp = cell.getUI();
      comp.setBounds(comp.getBounds().x + dx, comp.getBounds().y + dy, comp.getWidth(), comp.getHeight());
      ((So6Node)cell).updateNode();
      Iterator it2 = cell.getConnections().iterator();
      while (it2.hasNext()) {
        Connection c = (Connection) it2.next();
        // The other end of every connection is expected to be a ConnectionNode.
        if (c.getSource().equals(cell))
          ((ConnectionNode) c.getTarget()).updateConnectionPosition();
        else
          ((ConnectionNode) c.getSource()).updateConnectionPosition();
      }
    }
    // One repaint after all moves, so connection lines are redrawn at the new positions.
    parentComponent.repaint();
  }

  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
  }
}
