package com.elnetec.graph.interfaces;

import java.util.List;

/**
 * Holds the cells and connections of a graph and tells its views of changes.
 */
public interface GraphModel {

    List getCellList();

    List getConnections();

    void addViewListener(GraphViewListener l);

    void reload();
}
