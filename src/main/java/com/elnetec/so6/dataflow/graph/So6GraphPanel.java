/*
 * Graph panel that draws each connection as a three-segment elbow in the wire colour and stroke
 * from StyleManager.
 */
package com.elnetec.so6.dataflow.graph;

import com.elnetec.graph.SimpleGraphPanel;
import com.elnetec.graph.interfaces.Connection;
import com.elnetec.graph.interfaces.GraphModel;
import com.elnetec.so6.dataflow.StyleManager;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

public class So6GraphPanel extends SimpleGraphPanel {

	
	public So6GraphPanel(GraphModel model) {
		super(model);
	}


	protected void drawConnection(Graphics graphics, Connection connection) {
		Graphics2D g2 = (Graphics2D)graphics;
		
		Point ptA = connection.getSource().getConnectionPoint(connection);
		
		Point ptB = connection.getTarget().getConnectionPoint(connection);

		g2.setColor(StyleManager.getInstance().getElectricalWireColor());
        g2.setStroke(StyleManager.getInstance().getElectricalWireStroke());
		
		// Down from A to the mid height, across to B's x, then from B to the mid height; e.g. A
		// (10, 0) and B (50, 100) give (10,0)-(10,50), (10,50)-(50,50) and (50,100)-(50,50).
		g2.drawLine(ptA.x, ptA.y, ptA.x, ptA.y+((ptB.y-ptA.y)/2));
        g2.drawLine(ptA.x, ptA.y+((ptB.y-ptA.y)/2), ptB.x, ptA.y+((ptB.y-ptA.y)/2));
        g2.drawLine(ptB.x, ptB.y, ptB.x, ptB.y+((ptA.y-ptB.y)/2));
	}

}
