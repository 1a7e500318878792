package com.elnetec.so6.dataflow.graph;

import com.elnetec.graph.interfaces.GraphModel;
import com.elnetec.graph.interfaces.LayoutManager;

import java.awt.Point;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Layout manager that indicates how to layout graph objects.
 * 
 */
public class So6LayoutManager implements LayoutManager {
  private GraphModel model;
  /**
   * Node id to Point. ConnectionNodes are never stored because their position is derived from
   * their neighbours.
   */
  private Hashtable positionList = new Hashtable();


  /**
   * @see com.elnetec.graph.interfaces.LayoutManager#setModel(com.elnetec.graph.interfaces.GraphModel)
   */
  public void setModel(GraphModel model) {
    this.model = model;
  }

  /**
   * @see com.elnetec.graph.interfaces.LayoutManager#applyLayout()
   */
  public void applyLayout() {
    // Two passes: other nodes are placed first, because each ConnectionNode centres itself on
    // already-placed neighbours.
    ArrayList connectionNodeList = new ArrayList();
    Iterator it = model.getCellList().iterator();
    while (it.hasNext()) {
      So6Node currentNode = (So6Node) it.next();
      if (currentNode instanceof ConnectionNode) {
        connectionNodeList.add(currentNode);
        continue;
      }
      Point pos = (Point) positionList.get(currentNode.getId());
      if (pos == null) {
        // Unknown ids start at (10,10) and are recorded, so new nodes appear stacked at the same
        // spot.
        pos = new Point(10, 10);
        positionList.put(currentNode.getId(), pos);
      }
      currentNode.setPosition(pos);
    }
    Iterator itConnection = connectionNodeList.iterator();
    while (itConnection.hasNext()) {
      ConnectionNode currentNode = (ConnectionNode) itConnection.next();
      currentNode.updateConnectionPosition();
    }
  }

  /**
   * Load a position from a file
   * 
   * @param fileName the file to load position from
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public void loadPosition(String fileName) throws IOException, ClassNotFoundException {
    ObjectInputStream ois = null;
    FileInputStream fis = new FileInputStream(fileName);
    try {
      ois = new ObjectInputStream(fis);
      // Replaces the whole table. The file must hold a serialized Hashtable, or the cast throws
      // ClassCastException.
      positionList = (Hashtable) ois.readObject();
    } finally {
      // An empty or broken file fails in ObjectInputStream's constructor, with only fis open.
      if (ois != null) ois.close();
      else fis.close();
    }
  }

  /**
   * Save the graph position to a specified file
   * 
   * @param fileName the file path
   * @throws IOException
   */
  public void savePosition(String fileName) throws IOException {
    Iterator it = model.getCellList().iterator();
    while (it.hasNext()) {
      Object o = it.next();
      if (o instanceof ConnectionNode) continue;

      // Entries are only added or overwritten, so ids absent from the current graph stay in the
      // saved file.
      positionList.put(((So6Node) o).getId(), ((So6Node) o).getPosition());
    }
    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(new FileOutputStream(fileName));
      // Written with Java serialization, the format loadPosition reads back.
      oos.writeObject(positionList);
    } finally {
      if (oos != null) oos.close();
    }
  }


}
