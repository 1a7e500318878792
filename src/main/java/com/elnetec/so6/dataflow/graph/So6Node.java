/*
 * Abstract graph cell that keeps the Properties it was built from, takes its id from the id
 * property and reads and writes its position through its UI component's location. Subclasses
 * define updateNode.
 */
package com.elnetec.so6.dataflow.graph;

import com.elnetec.graph.impl.DefaultCell;

import java.awt.Point;
import java.io.Serializable;
import java.util.Properties;

public abstract class So6Node extends DefaultCell implements Serializable {
	protected Properties externalProperties;
	protected String id;


	public So6Node(Properties prop ) {
		super (null,null);
		this.externalProperties = prop;
		// The id is the key under which So6LayoutManager stores this node's position.
		this.setId(prop.getProperty("id"));
	}


	public void setId(String id) {
		this.id = id;
	}


	public Point getPosition() {
		return getUI().getLocation();
	}


	public void setPosition (Point point) {
		// Moves the component while keeping its current width and height.
		getUI().setBounds(point.x,point.y,getUI().getWidth(),getUI().getHeight());
	}


	public String getId() {
		return id;
	}


	public Properties getExternalProperties() {
		return externalProperties;
	}


	public void setExternalProperties(Properties externalProperties) {
		this.externalProperties = externalProperties;
	}


	public String getText() {
	  // A missing label yields an empty string.
	  return externalProperties.getProperty("label") == null ? "" :  externalProperties.getProperty("label");
	}
	
	public abstract void updateNode();
}
