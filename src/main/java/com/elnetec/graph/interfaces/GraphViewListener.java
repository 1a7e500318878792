package com.elnetec.graph.interfaces;

/**
 * A view of a graph model, told by the model when its cells change.
 */
public interface GraphViewListener {

    void addCell(Cell cell);

    void removeCell(Cell cell);

    void reload();

    void repaint();
}
