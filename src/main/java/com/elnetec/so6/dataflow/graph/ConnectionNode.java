/*
 * Graph node that sits between a SynchronizerNode and one other node, and expects exactly two
 * connections, at indexes 0 and 1. It counts as up to date when the long in its label equals the
 * synchronizer's ticket. updateConnectionPosition places it midway between its two neighbours'
 * connection points, and its own connection point is the UI's commit point toward the synchronizer
 * and its update point toward the other side.
 */
package com.elnetec.so6.dataflow.graph;

import com.elnetec.graph.interfaces.Cell;
import com.elnetec.graph.interfaces.Connection;
import com.elnetec.so6.dataflow.StyleManager;
import com.elnetec.so6.dataflow.graph.ui.ConnectionUI;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.Properties;

public class ConnectionNode extends So6Node {
  /**
   * When true, the node is moved horizontally to line up with the non-synchronizer neighbour
   * instead of sitting at the midpoint's x.
   */
  public boolean WS_ALIGN = true;
  private File so6PropertyFile;

  public ConnectionNode(Properties prop) {
    super(prop);
    // The WscPath property must be present; canMakeAction later reports whether that path exists
    // on disk.
    this.so6PropertyFile = new File(getExternalProperties().getProperty("WscPath"));
    ui = new ConnectionUI(this);
    ui.setBounds(new Rectangle(ui.getPreferredSize()));
    this.setSelectedBorderColor(StyleManager.getInstance().getBGColor());
    this.setSelectedBorderSize(0);
  }

  public long getTicket() {
    // The label must parse as a long, or NumberFormatException is thrown.
    return Long.parseLong(this.getExternalProperties().getProperty("label"));
  }

  public long getSynchronizerTicket() {
    // If connection 0 does not lead to a synchronizer, connection 1 is assumed to.
    SynchronizerNode synchro=null;
    if (((Connection)getConnections().get(0)).getOtherCell(this) instanceof SynchronizerNode)
      synchro = (SynchronizerNode) ((Connection)getConnections().get(0)).getOtherCell(this);
    else
      synchro = (SynchronizerNode) ((Connection)getConnections().get(1)).getOtherCell(this);

    return synchro.getTicket();
  }

  public boolean isUpToDate() {
    return (getSynchronizerTicket() == getTicket());
  }

  public String getName() {
    return "<html><center>"+this.getExternalProperties().getProperty("ConnectionName") +
    "<br>" + getExternalProperties().getProperty("WscPath").replaceAll("\\\\", "/")+"</center></html>";
  }

  public boolean canMakeAction() {
    return (this.so6PropertyFile.exists());
  }

  public void updateConnectionPosition() {

    Point pointA = ((Connection)getConnections().get(0)).getOtherCell(this).getConnectionPoint((Connection)getConnections().get(0));
    Point pointB = ((Connection)getConnections().get(1)).getOtherCell(this).getConnectionPoint((Connection)getConnections().get(1));

    // Midpoint of the two points, e.g. A (100, 40) and B (300, 200) give (200, 120).
    Point center = new Point (pointA.x + (pointB.x - pointA.x) / 2, pointA.y + (pointB.y - pointA.y) / 2);
    
    // The flag passed is true when the synchronizer's point lies above the other neighbour's
    // (smaller y), whichever index the synchronizer has.
    if (((Connection)getConnections().get(0)).getOtherCell(this) instanceof SynchronizerNode) {
      ((ConnectionUI)ui).updateCompomentPosition(pointA.y - pointB.y < 0);
      if (WS_ALIGN) center.x = pointB.x;
    }
    else {
      ((ConnectionUI)ui).updateCompomentPosition(pointA.y - pointB.y > 0);
      if (WS_ALIGN) center.x = pointA.x;
    }

    final int  halfWidth = (int) (getUI().getBounds().getWidth() / 2);
    final int  halfHeight = (int) (getUI().getBounds().getHeight() / 2);

    // Centres the component on the computed point, using half the current bounds as the offset.
    getUI().setBounds(center.x - halfWidth, center.y - halfHeight, getUI().getPreferredSize().width, getUI().getPreferredSize().height);
  }

  public void updateNode() {
    updateConnectionPosition();
    ((ConnectionUI)ui).initActions();
  }


  /**
   * Returns the neighbour across from cell: if cell is an end of connection 0, the far end of
   * connection 1, otherwise the far end of connection 0.
   */
  public Cell getOtherCell(Cell cell) {
    if (((Connection)connectionList.get(0)).isInConnection(cell))
      return  ((Connection)connectionList.get(1)).getOtherCell(this);
    else
      return  ((Connection)connectionList.get(0)).getOtherCell(this);
  }


  /**
   * Wires to the synchronizer attach at the commit point, all others at the update point.
   */
  public Point getConnectionPoint (Connection con) {
    if (con.getOtherCell(this) instanceof SynchronizerNode)
      return ((ConnectionUI)ui).getCommitPoint();
    else
      return ((ConnectionUI)ui).getUpdatePoint();
  }

}
