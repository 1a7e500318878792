/*
 * Graph node that pairs a user object with the Swing component that displays it, and keeps the
 * list of connections that touch it. Selection is shown by switching the component's border
 * between a colored line border and an empty border. connectTo creates one DefaultConnection and
 * records it on both cells without telling any model, so a model's list only picks it up on its
 * next reload. The group drag listener is tracked so that attaching a new one first detaches the
 * last.
 */
package com.elnetec.graph.impl;

import com.elnetec.graph.interfaces.Cell;
import com.elnetec.graph.interfaces.Connection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class DefaultCell implements Cell {

    /**
     * Remembers the listener last attached, so addGroupDragListener can remove it before adding a
     * replacement.
     */
    protected Object oldGroupDragListener;
    protected Component ui;
    protected ArrayList connectionList;
    protected Object userObject;
    protected boolean selected;
    protected Color selectedBorderColor = Color.BLUE;
    protected int selectedBorderSize = 2;

    public DefaultCell(Object userObject, Component ui) {
        this.userObject = userObject;
        this.ui = ui;
        this.connectionList = new ArrayList();
    }

    public Component getUI() {
        return ui;
    }

    /**
     * Returns the field itself, so the model's loops see every connection added later.
     */
    public List getConnections() {
        return connectionList;
    }

    /**
     * Return the point where the connection begins/ends
     *
     * @param connection connection
     * @return Point
     */
    public Point getConnectionPoint(Connection connection) {
        // The argument is ignored: every connection meets at the center of the component's bounds,
        // in parent coordinates, e.g. bounds (10,20,40,30) give (30,35).
        return new Point((int) ui.getBounds().getCenterX(), (int) ui.getBounds().getCenterY());
    }

    public void setSelected(boolean selected){
        this.selected = selected;
        // The flag is stored even when there is no component or it is not a JComponent; only a
        // JComponent gets a border change.
        if(ui == null) return;
        if(ui instanceof JComponent){
            if(selected){
                ((JComponent)ui).setBorder(BorderFactory.createLineBorder(selectedBorderColor, selectedBorderSize));
            } else {
                ((JComponent)ui).setBorder(BorderFactory.createEmptyBorder());
            }
        }
    }

    public boolean isSelected(){
        return selected;
    }

    public void connectTo(Cell target) {
        // The same connection object goes into both cells' lists, which lets the model
        // de-duplicate it by contains.
        DefaultConnection c = new DefaultConnection(this, target);
        this.addConnection(c);
        target.addConnection(c);
    }

    public void addConnection(Connection connection) {
        connectionList.add(connection);
    }

    public void addGroupDragListener(Object l){
        // The listener must implement both MouseListener and MouseMotionListener, or the casts
        // throw ClassCastException. Passing the same listener again removes it and adds it back,
        // so it is never registered twice through this method.
        if(oldGroupDragListener != null){
            ui.removeMouseListener((MouseListener)oldGroupDragListener);
            ui.removeMouseMotionListener((MouseMotionListener)oldGroupDragListener);
        }
        ui.addMouseListener((MouseListener)l);
        ui.addMouseMotionListener((MouseMotionListener)l);
        oldGroupDragListener = l;
    }

    /**
     * Sets the selectedBorderColor attribute of the DefaultCell object
     *
     * @param selectedBorderColor The new selectedBorderColor value
     */
    public void setSelectedBorderColor(Color selectedBorderColor) {
        this.selectedBorderColor = selectedBorderColor;
    }

    /**
     * Sets the selectedBorderSize attribute of the DefaultCell object
     *
     * @param selectedBorderSize The new selectedBorderSize value
     */
    public void setSelectedBorderSize(int selectedBorderSize) {
        this.selectedBorderSize = selectedBorderSize;
    }

    /**
     * @return Returns the userObject.
     */
    public Object getUserObject() {
        return userObject;
    }

    /**
     * @param userObject
     *            The userObject to set.
     */
    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }
}
