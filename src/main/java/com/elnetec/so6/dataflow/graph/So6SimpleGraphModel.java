/*
 * Builds a tree of nodes as create and endElement calls arrive in nesting order: each created node
 * is pushed on a path stack, connected from the node just below it on that stack and inserted as a
 * cell, and endElement pops it. The first node created after construction or clear becomes the
 * root.
 */
package com.elnetec.so6.dataflow.graph;

import com.elnetec.graph.impl.DefaultGraphModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class So6SimpleGraphModel extends DefaultGraphModel {
	private ArrayList pathNodeList = null;
	private So6Node currentNode;
	private So6Node root;

  public So6SimpleGraphModel(){
    pathNodeList = new ArrayList();
  }

  public So6Node getRoot() {
    return root;
  }

  private void commonManagingNode() {
	pathNodeList.add(currentNode);

	// The first node becomes root; each later one is connected from the entry at size - 2, its
	// parent, since it was just pushed, e.g. a synchronizer followed by a connection links the
	// connection to the synchronizer.
	if (root == null) {
	  root = currentNode;
	} else {
	  ((So6Node) pathNodeList.get(pathNodeList.size() - 2)).connectTo(currentNode);
	}
	insertCell(currentNode);
  }

  public void clear() {
    // The stack and root are reset too, so the next build starts a new root.
    super.clear();
    this.pathNodeList.clear();
    root = null;
  }

  public void createSynchronizer(Properties prop) {
    currentNode = new SynchronizerNode(prop);
    commonManagingNode();
  }

  public void createConnection(Properties prop) {
    currentNode = new ConnectionNode(prop);
    commonManagingNode();
  }

  public void createWorkspace(Properties prop) {
    currentNode = new WorkspaceNode(prop);
    commonManagingNode();
  }

  public void endElement() {
    // Pops the most recently created node still open.
    pathNodeList.remove(pathNodeList.size() - 1);
  }


	public void updateNodes () {
		Iterator it = this.getCellList().iterator();
		while (it.hasNext()) {
			// Every cell in the model is expected to be an So6Node.
			So6Node curcell = (So6Node) it.next();
			curcell.updateNode();
		}
	}
}
