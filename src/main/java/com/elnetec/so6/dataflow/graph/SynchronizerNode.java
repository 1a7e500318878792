/*
 * Builds a synchronizer node as an opaque, bordered label, coloured from StyleManager, that shows
 * its id and its ticket. Its popup menu also takes dragging, and the menu's one item asks
 * ActionManager to connect a workspace to this node's id. The constructor must set ui before it
 * calls updateNode, because updateNode casts ui to JLabel.
 */
package com.elnetec.so6.dataflow.graph;

import com.elnetec.so6.dataflow.ActionManager;
import com.elnetec.so6.dataflow.StyleManager;
import com.elnetec.so6.dataflow.util.So6PopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

/**
 * The synchronizer: its "id" is its URI and its "label" its ticket. It moves by dragging, and its
 * menu connects a new workspace to it.
 */
public class SynchronizerNode extends So6Node {

  public SynchronizerNode(Properties prop) {
    super(prop);
    JLabel label = new JLabel();
    label.setOpaque(true);
    label.setBackground(StyleManager.getInstance().getSynchronizerBGColor());
    label.setForeground(StyleManager.getInstance().getSynchronizerFGColor());
    label.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(StyleManager.getInstance().getSynchronizerBorderColor()),
        BorderFactory.createEmptyBorder(5, 10, 5, 10)));
    ui = label;
    updateNode();

    // The menu is built around the drag listener and is registered below for both mouse and
    // mouse-motion events, so presses and drags still reach dragging.
    So6PopupMenu menu = new So6PopupMenu(new So6DragListener(this, false));
    JMenuItem connect = new JMenuItem("Connect a new workspace");
    connect.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ActionManager.getInstance().connectWorkspace(getId());
      }
    });
    menu.add(connect);
    ui.addMouseListener(menu);
    ui.addMouseMotionListener(menu);
  }

  /**
   * "label" must hold a decimal long, as for ConnectionNode.
   */
  public long getTicket() {
    // "12" gives 12; a missing or non-decimal label throws NumberFormatException.
    return Long.parseLong(this.getExternalProperties().getProperty("label"));
  }

  public void updateNode() {
    ((JLabel) ui).setText("<html><center><b>Synchronizer</b><br>" + getId() + "<br>ticket "
        + getText() + "</center></html>");
    // The node is resized to the preferred size of its new HTML text, so a longer id or ticket
    // makes it wider.
    ui.setSize(ui.getPreferredSize());
  }
}
