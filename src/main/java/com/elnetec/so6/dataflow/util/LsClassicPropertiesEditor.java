/*
 * Builds a form of labelled text fields in a GridBagLayout, one row per property, added in call
 * order. It shows the form in a modal OK/Cancel dialog and returns the entered text keyed by
 * property name. Each add call places its label, its field and any extra component on the row
 * whose index is the number of fields added so far. editProperties reads the fields only when OK
 * was chosen.
 */
package com.elnetec.so6.dataflow.util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A form of named properties, one labelled field each, edited in a modal dialog with OK and
 * Cancel.
 */
public class LsClassicPropertiesEditor extends JPanel {

  private String title ;
  /** Property name to its field. */
  private Hashtable fields = new Hashtable() ;
  /**
   * One constraints object is reused and changed for each cell; gridx stays RELATIVE, so each add
   * goes right after the last component in row gridy.
   */
  private GridBagConstraints constraints = new GridBagConstraints() ;

  public LsClassicPropertiesEditor(String title) {
    super(new GridBagLayout()) ;
    this.title = title ;
    constraints.insets = new Insets(2, 2, 2, 2) ;
    constraints.anchor = GridBagConstraints.WEST ;
  }

  public void addTextPropertie(String name, String label, String value) {
    addPropertie(name, label, new JTextField(value, 20), null) ;
  }

  public void addPasswordPropertie(String name, String label, String value) {
    addPropertie(name, label, new JPasswordField(value, 20), null) ;
  }

  /**
   * A text field, with a button that picks a folder into it.
   */
  public void addPathPropertie(String name, String label, String value) {
    final JTextField field = new JTextField(value, 20) ;
    JButton browse = new JButton("...") ;
    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chooser opens on the field's current text as its starting folder.
        JFileChooser chooser = new JFileChooser(field.getText()) ;
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY) ;
        if (chooser.showOpenDialog(field) == JFileChooser.APPROVE_OPTION)
          field.setText(chooser.getSelectedFile().getPath()) ;
      }
    }) ;
    addPropertie(name, label, field, browse) ;
  }

  private void addPropertie(String name, String label, JTextComponent field, Component extra) {
    // The row index is the count of earlier fields: the first property takes row 0 and the third
    // takes row 2.
    constraints.gridy = fields.size() ;
    // The label keeps its natural width, while the field takes the extra width through weightx 1;
    // the extra button reuses the field's constraints.
    constraints.fill = GridBagConstraints.NONE ;
    constraints.weightx = 0 ;
    add(new JLabel(label), constraints) ;
    constraints.fill = GridBagConstraints.HORIZONTAL ;
    constraints.weightx = 1 ;
    add(field, constraints) ;
    if (extra != null) add(extra, constraints) ;
    fields.put(name, field) ;
  }

  /**
   * @return property name to entered text, or null when the dialog is cancelled
   */
  public Hashtable editProperties() {
    // With a null parent the dialog has no owner, and the call blocks until OK, Cancel or the
    // window is closed.
    int answer = JOptionPane.showConfirmDialog(null, this, title, JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE) ;
    // Cancel and closing the window, which gives CLOSED_OPTION, both return null.
    if (answer != JOptionPane.OK_OPTION) return null ;
    Hashtable result = new Hashtable() ;
    Iterator it = fields.entrySet().iterator() ;
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next() ;
      // Password fields are read with getText too, so their text comes back as a plain String.
      result.put(entry.getKey(), ((JTextComponent) entry.getValue()).getText()) ;
    }
    return result ;
  }
}
