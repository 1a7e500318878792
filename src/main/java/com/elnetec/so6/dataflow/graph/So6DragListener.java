/*
 * Drags one node on its own: when the node is not selected it moves it through DragListener,
 * refreshes it and re-centres the ConnectionNode at the other end of each of its connections,
 * which every such end is expected to be. Selected nodes are moved by So6GroupDragListener
 * instead.
 */
package com.elnetec.so6.dataflow.graph;

import com.elnetec.graph.interfaces.Connection;
import com.elnetec.graph.listener.DragListener;

import java.awt.event.MouseEvent;
import java.util.Iterator;

public class So6DragListener extends DragListener {
	private So6Node node;

	public So6DragListener (So6Node node, boolean enable) {
		super (node, node.getUI(), node.getUI(), enable);
		this.node=node;
	}
    
	public void mouseDragged (MouseEvent e) {
		if (!node.isSelected()) {
		super.mouseDragged(e);
		node.updateNode();
		
		Iterator it = node.getConnections().iterator();
		while (it.hasNext()) {
			Connection c = (Connection) it.next();
			if (c.getSource().equals(node))
				((ConnectionNode) c.getTarget()).updateConnectionPosition();
			else
			((ConnectionNode) c.getSource()).updateConnectionPosition();
		}
		}
		
	}

	public void mouseReleased (MouseEvent e) {
	  // updateNode runs on release whether or not the node is selected.
	  if (!node.isSelected()) super.mouseReleased(e);
	  node.updateNode();
	}
}
