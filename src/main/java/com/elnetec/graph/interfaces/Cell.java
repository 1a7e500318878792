package com.elnetec.graph.interfaces;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

/**
 * A node of the graph, shown by its own Swing component.
 */
public interface Cell {

    Component getUI();

    List getConnections();

    void addConnection(Connection connection);

    /**
     * @return the point, in the graph panel's coordinates, where the connection meets this cell
     */
    Point getConnectionPoint(Connection connection);

    void setSelected(boolean selected);

    boolean isSelected();

    /**
     * l must be both a MouseListener and a MouseMotionListener.
     */
    void addGroupDragListener(Object l);
}
