/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 * so6's commit and update engine is not rebuilt: this panel only names the action and its
 * connection, and hands back through the closer when the user is done.
 */
package org.libresource.so6.core.exec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.libresource.so6.core.interfaces.Closer;

class ActionPanel extends JPanel {
    private Closer closer;
    private JLabel message;

    ActionPanel(String action, String connection) {
        super(new BorderLayout());
        message = new JLabel("<html><b>" + action + "</b><br>" + connection + "</html>");
        message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JButton done = new JButton("Done");
        done.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (closer != null) closer.exit();
            }
        });
        add(message, BorderLayout.CENTER);
        add(done, BorderLayout.SOUTH);
    }

    public void setStyle(Color background, Color messageBackground) {
        setBackground(background);
        message.setOpaque(true);
        message.setBackground(messageBackground);
    }

    public void setCloser(Closer closer) {
        this.closer = closer;
    }
}
