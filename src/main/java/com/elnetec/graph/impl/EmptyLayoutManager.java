/*
 * A layout manager that does nothing: applyLayout leaves every cell where it is, and setModel
 * ignores the model it is given.
 */
package com.elnetec.graph.impl;

import com.elnetec.graph.interfaces.GraphModel;
import com.elnetec.graph.interfaces.LayoutManager;

public class EmptyLayoutManager implements LayoutManager{

    public void applyLayout(){
    }

    public void setModel(GraphModel model){
     }
}
