package com.elnetec.so6.dataflow.graph.ui;

import com.elnetec.so6.dataflow.ActionManager;
import com.elnetec.so6.dataflow.StyleManager;
import com.elnetec.so6.dataflow.graph.ConnectionNode;
import com.elnetec.so6.dataflow.util.So6PopupMenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * The component of a connection: its name and wsc path, its ticket coloured by whether it is up to
 * date, and a connector on each end, the commit connector facing the synchronizer and the update
 * connector facing the workspace. Its menu offers Commit and Update while the wsc file exists.
 */
public class ConnectionUI extends JPanel {
  private ConnectionNode node;
  private JLabel ticket = new JLabel();
  private JPanel commitConnector = createConnector();
  private JPanel updateConnector = createConnector();
  private boolean synchronizerAbove = true;
  /** A connection is not dragged on its own, so the menu wraps a listener that does nothing. */
  private So6PopupMenu menu = new So6PopupMenu(new MouseInputAdapter() {});

  public ConnectionUI(ConnectionNode node) {
    super(new BorderLayout());
    this.node = node;
    setBackground(StyleManager.getInstance().getConnectionBGColor());
    setBorder(BorderFactory.createLineBorder(StyleManager.getInstance().getConnectionBorderColor()));
    JLabel name = new JLabel(node.getName());
    name.setForeground(StyleManager.getInstance().getConnectionFGColor());
    name.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
    ticket.setText("<html><center>ticket " + node.getText() + "</center></html>");
    ticket.setHorizontalAlignment(JLabel.CENTER);
    ticket.setOpaque(true);
    JPanel center = new JPanel(new BorderLayout());
    center.setOpaque(false);
    center.add(name, BorderLayout.CENTER);
    center.add(ticket, BorderLayout.SOUTH);
    add(center, BorderLayout.CENTER);
    add(commitConnector, BorderLayout.NORTH);
    add(updateConnector, BorderLayout.SOUTH);
  }

  private static JPanel createConnector() {
    JPanel connector = new JPanel();
    connector.setPreferredSize(new Dimension(10, 6));
    connector.setBackground(StyleManager.getInstance().getElectricalConnectorColor());
    return connector;
  }

  /**
   * Puts the commit connector on the synchronizer's side and refreshes the up-to-date colour.
   * 
   * @param synchronizerAbove true when the synchronizer lies above the workspace
   */
  public void updateCompomentPosition(boolean synchronizerAbove) {
    this.synchronizerAbove = synchronizerAbove;
    add(commitConnector, synchronizerAbove ? BorderLayout.NORTH : BorderLayout.SOUTH);
    add(updateConnector, synchronizerAbove ? BorderLayout.SOUTH : BorderLayout.NORTH);
    ticket.setBackground(node.isUpToDate() ? StyleManager.getInstance().getWsUpToDateColor()
        : StyleManager.getInstance().getWsNeedUpdateColor());
    validate();
  }

  /**
   * Offers Commit and Update on the connection's wsc file only while that file exists.
   */
  public void initActions() {
    removeMouseListener(menu);
    removeMouseMotionListener(menu);
    if (!node.canMakeAction()) return;
    final String wscPath = node.getExternalProperties().getProperty("WscPath");
    menu.removeAll();
    JMenuItem commit = new JMenuItem("Commit");
    commit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ActionManager.getInstance().commit(wscPath);
      }
    });
    JMenuItem update = new JMenuItem("Update");
    update.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ActionManager.getInstance().update(wscPath);
      }
    });
    menu.add(commit);
    menu.add(update);
    addMouseListener(menu);
    addMouseMotionListener(menu);
  }

  /**
   * @return the middle of the edge facing the synchronizer, in the graph panel's coordinates
   */
  public Point getCommitPoint() {
    return new Point(getX() + getWidth() / 2, synchronizerAbove ? getY() : getY() + getHeight());
  }

  /**
   * @return the middle of the edge facing the workspace, in the graph panel's coordinates
   */
  public Point getUpdatePoint() {
    return new Point(getX() + getWidth() / 2, synchronizerAbove ? getY() + getHeight() : getY());
  }
}
