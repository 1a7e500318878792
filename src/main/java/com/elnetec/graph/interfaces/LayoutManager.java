package com.elnetec.graph.interfaces;

/**
 * Places the cells of a graph model.
 */
public interface LayoutManager {

    void applyLayout();

    void setModel(GraphModel model);
}
