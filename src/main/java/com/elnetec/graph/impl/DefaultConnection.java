/*
 * Stores the two end cells of a graph link, set once at construction, and answers which cells the
 * link joins.
 */
package com.elnetec.graph.impl;

import com.elnetec.graph.interfaces.Cell;
import com.elnetec.graph.interfaces.Connection;

/**
 * The connection between a source cell and a target cell.
 */
public class DefaultConnection implements Connection {

    protected Cell source;
    protected Cell target;

    public DefaultConnection(Cell source, Cell target) {
        this.source = source;
        this.target = target;
    }

    public Cell getSource() {
        return source;
    }

    public Cell getTarget() {
        return target;
    }

    public Cell getOtherCell(Cell cell) {
        // Every cell that does not equal source gets source back, even a cell outside this link.
        return source.equals(cell) ? target : source;
    }

    public boolean isInConnection(Cell cell) {
        return source.equals(cell) || target.equals(cell);
    }
}
