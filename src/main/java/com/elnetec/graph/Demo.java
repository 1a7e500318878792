/*
 * Builds a Swing window that shows a three-cell graph. The model is created first, and the panel
 * registers itself on it as a view, so each later insertCell adds the cell's component to the
 * panel and each connect repaints it. The frame is shown before any cell exists. Three cells are
 * then inserted and joined in a cycle A to B, B to C and C to A.
 */
package com.elnetec.graph;

import com.elnetec.graph.impl.DefaultCell;
import com.elnetec.graph.impl.DefaultGraphModel;
import com.elnetec.graph.listener.DragListener;
import com.elnetec.graph.listener.SizeListener;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Demo {

    public static void main(String[] args) {
        // Creates a new graph model
        DefaultGraphModel model = new DefaultGraphModel();
        // The constructor registers the panel as a view listener on the model, which is what
        // routes later model changes into this panel.
        SimpleGraphPanel panel = new SimpleGraphPanel(model);
        panel.enableGroupSelection(true);
        // Group dragging is switched on through the GroupDragListener that the panel's constructor
        // created.
        panel.enableGroupDragging(true);
        panel.setBackground(new Color(200, 200, 200));

        JFrame f = new JFrame("Graph");
        f.getContentPane().setLayout(new BorderLayout());
        f.getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(400, 400);
        f.setVisible(true);

        JPanel cellPanel = new JPanel(new BorderLayout());
        JLabel dragLabel = new JLabel("Drag");
        dragLabel.setOpaque(true);
        dragLabel.setBackground(new Color(100, 100, 100));
        JLabel sizeLabel = new JLabel("R");
        sizeLabel.setOpaque(true);
        sizeLabel.setBackground(new Color(100, 100, 100));
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.LINE_AXIS));
        southPanel.add(Box.createHorizontalGlue());
        southPanel.add(sizeLabel);


        JLabel content = new JLabel("Content");
        content.setOpaque(true);
        content.setBackground(Color.WHITE);
        cellPanel.add(dragLabel, BorderLayout.NORTH);
        cellPanel.add(content, BorderLayout.CENTER);
        cellPanel.add(southPanel, BorderLayout.SOUTH);
        DefaultCell cell = new DefaultCell("A", cellPanel);
        // The listener objects are not stored anywhere; each one is built only from the cell and
        // components passed to its constructor.
        new DragListener(cell, cellPanel, dragLabel);
        new SizeListener(cellPanel, sizeLabel, new BasicStroke(1), new Dimension(50, 50));

        JLabel labelB = new JLabel("B");
        DefaultCell cellB = new DefaultCell("B", labelB);
        new DragListener(cellB, labelB, labelB);

        JLabel labelC = new JLabel("C");
        DefaultCell cellC = new DefaultCell("C", labelC);
        new DragListener(cellC, labelC, labelC);

        // Each insertion makes the panel call addCell, which sizes the component to its preferred
        // size at location (0,0), so all three cells start out overlapping in the top-left corner.
        model.insertCell(cell);
        model.insertCell(cellB);
        model.insertCell(cellC);
        // The cells are already in the model here, so connect adds each connection to the model's
        // list directly; each one is drawn as a line between the centers of its two components.
        model.connect(cell, cellB);
        model.connect(cellB, cellC);
        model.connect(cellC, cell);
    }
}
