/*
 * Holds a graph's cells, a de-duplicated list of connections, the registered views and a layout
 * manager. Each change is pushed to the views: insertCell and removeCell call the matching view
 * methods, connect asks each view to repaint, and reload rebuilds the connection list from the
 * cells before reloading each view. clear empties both lists without notifying the views.
 */
package com.elnetec.graph.impl;

import com.elnetec.graph.interfaces.Cell;
import com.elnetec.graph.interfaces.Connection;
import com.elnetec.graph.interfaces.GraphModel;
import com.elnetec.graph.interfaces.GraphViewListener;
import com.elnetec.graph.interfaces.LayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DefaultGraphModel implements GraphModel {

    private ArrayList cellList;
    private ArrayList connectionList;
    private ArrayList viewListenerList;
    private LayoutManager layoutManager;

    public DefaultGraphModel() {
        this.cellList = new ArrayList();
        this.connectionList = new ArrayList();
        this.viewListenerList = new ArrayList();
        // Starts with a layout manager that does nothing until setLayoutManager replaces it.
        layoutManager = new EmptyLayoutManager();
    }

    public void insertCell(Cell cell) {
        cellList.add(cell);
        // Picks up connections already attached to the cell. The contains check stops duplicates
        // when both ends are inserted, e.g. if A and B were joined before insertion, inserting A
        // adds the connection and inserting B finds it present.
        for (Connection connection : ((List<Connection>) cell.getConnections())) {
            if (!connectionList.contains(connection)) {
                connectionList.add(connection);
            }
        }
        for (GraphViewListener vl : (ArrayList<GraphViewListener>) viewListenerList) {
            vl.addCell(cell);
        }
    }

    public void removeCell(Cell cell) {
        cellList.remove(cell);
        // Only the model's list changes; the connection lists held by the cells are left
        // untouched.
        for (Connection connection : ((List<Connection>) cell.getConnections())) {
            connectionList.remove(connection);
        }
        for (GraphViewListener vl : (ArrayList<GraphViewListener>) viewListenerList) {
            vl.removeCell(cell);
        }
    }

    public List getConnections() {
        return connectionList;
    }

    public List getCellList() {
        return cellList;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // Gives the new layout manager a reference back to this model.
        layoutManager.setModel(this);
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void addViewListener(GraphViewListener l) {
        viewListenerList.add(l);
    }

    public void removeViewListener(GraphViewListener l) {
        viewListenerList.remove(l);
    }

    /**
     * Reload the graph model
     */
    public void reload() {
        // Rebuilds the list from the cells, so connections made with Cell.connectTo outside the
        // model appear after a reload.
        connectionList.clear();
        for (Object o : cellList) {
            for (Connection connection : ((List<Connection>) ((Cell) o).getConnections())) {
                if (!connectionList.contains(connection)) connectionList.add(connection);
            }
        }
        for (Object o : viewListenerList) {
            ((GraphViewListener) o).reload();
        }
    }

    public Connection connect(Cell source, Cell target) {
        DefaultConnection c = new DefaultConnection(source, target);
        source.addConnection(c);
        target.addConnection(c);
        // Added without a contains check; views only repaint because no component was added or
        // removed.
        connectionList.add(c);
        for (Object o : viewListenerList) {
            ((GraphViewListener) o).repaint();
        }
        return c;
    }

    /**
     * Erase all nodes and links.
     */
    public void clear() {
        // Views are not notified, so a panel keeps its components until its next reload.
        cellList.clear();
        connectionList.clear();
    }
}
