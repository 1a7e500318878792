/*
 * Shows a workspace node as a bordered label titled Workspace above its label text and makes it
 * draggable; unlike the synchronizer it has no popup menu.
 */
package com.elnetec.so6.dataflow.graph;

import com.elnetec.so6.dataflow.StyleManager;

import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A workspace: its "label" is its name. It moves by dragging.
 */
public class WorkspaceNode extends So6Node {

  public WorkspaceNode(Properties prop) {
    super(prop);
    JLabel label = new JLabel();
    label.setOpaque(true);
    label.setBackground(StyleManager.getInstance().getBGColor());
    label.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(StyleManager.getInstance().getConnectionBorderColor()),
        BorderFactory.createEmptyBorder(5, 10, 5, 10)));
    ui = label;
    // ui must be set first, because updateNode casts it to JLabel.
    updateNode();
    // The listener is not stored; this code relies only on its constructor.
    new So6DragListener(this, true);
  }

  public void updateNode() {
    ((JLabel) ui).setText("<html><center><b>Workspace</b><br>" + getText() + "</center></html>");
    ui.setSize(ui.getPreferredSize());
  }
}
