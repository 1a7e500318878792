package com.elnetec.graph.interfaces;

/**
 * A link between two cells.
 */
public interface Connection {

    Cell getSource();

    Cell getTarget();

    /**
     * @return the end of this connection that is not the given cell
     */
    Cell getOtherCell(Cell cell);

    boolean isInConnection(Cell cell);
}
