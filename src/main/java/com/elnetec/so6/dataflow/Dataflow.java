/*
 * Builds a Swing panel that shows a network read by So6NetworkHandler as a draggable graph, and a
 * main program that opens it in a window. The handler's model is given an So6LayoutManager whose
 * node positions are read from and written to graphPos.bin, so a layout saved with the button is
 * reused on the next start. Each load parses the input, reloads the model, applies the layout and
 * then updates every node, in that order. main gets the network either from a so6 server queue
 * after a properties dialog, or from a single file path or URL argument.
 */
package com.elnetec.so6.dataflow;

import com.elnetec.so6.dataflow.graph.So6GraphPanel;
import com.elnetec.so6.dataflow.graph.So6GroupDragListener;
import com.elnetec.so6.dataflow.graph.So6LayoutManager;
import com.elnetec.so6.dataflow.util.DataflowConfiguration;
import com.elnetec.so6.dataflow.xml.So6NetworkHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.libresource.so6.core.engine.util.CryptUtil;

/**
 * Business class which contains and manages all the objects that form the dataflow.
 * 
 */
public class Dataflow extends JPanel {
  private So6LayoutManager layoutManager;
  private So6NetworkHandler handler;
  private So6GraphPanel panel;
  /**
   * The path is relative, so the position file is resolved against the working directory; both the
   * startup load and the save button use it.
   */
  public String filePositionPath = "graphPos.bin";

  public Dataflow() {
    layoutManager = new So6LayoutManager();
    handler = new So6NetworkHandler();
    // The load methods reach the layout through the model, so it must be attached here before any
    // load.
    handler.getModel().setLayoutManager(layoutManager);
    try {
      // A missing or unreadable position file is only logged; applyLayout then places each node
      // that has no stored position at (10, 10).
      layoutManager.loadPosition(filePositionPath);
    } catch (Exception e) {
      System.out.println("Unable to load position");
    }
    JButton savePosition = new JButton("Save position");

    savePosition.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        try {
          layoutManager.savePosition(filePositionPath);
        } catch (Exception e1) {
          System.out.println("Unable to save position");
          e1.printStackTrace();
        }

      }

    });
    panel = new So6GraphPanel(handler.getModel());

    panel.setSelectionStroke(StyleManager.getInstance().getGroupSelectionStroke());
    So6GroupDragListener dl = new So6GroupDragListener(handler.getModel(), panel);
    panel.setGroupDragListener(dl);
    panel.enableGroupDragging(true);
    panel.enableGroupSelection(true);

    panel.setBackground(StyleManager.getInstance().getBGColor());
    setLayout(new BorderLayout());

    add (panel, BorderLayout.CENTER);
    add(savePosition, BorderLayout.SOUTH);
  }


  /**
   * Load the dataflow from a file
   * @param file the file to load
   * @throws Exception
   */
  public void load (File file)  throws Exception {
    // applyLayout runs after reload so that it sees the parsed cells; it places plain nodes first
    // and then re-centres connection nodes between them, and updateNodes then does each node's own
    // refresh.
    handler.parseXmlFile(file);
    handler.getModel().reload();
    handler.getModel().getLayoutManager().applyLayout();
    handler.getModel().updateNodes();

  }

  /**
   * Load the dataflow from a stream
   * @param inputStream the stream to load
   * @throws Exception
   */
  public void load (InputStream inputStream)  throws Exception {
    handler.parseStream(inputStream);
    handler.getModel().reload();
    handler.getModel().getLayoutManager().applyLayout();
    handler.getModel().updateNodes();
  }


  /**
   * Main method
   * @param args the command parameters
   */
  public static void main(String[] args) {
    File dataflowFile = null;
    //from so6 server: no arguments, or server, login and uri
    if (args.length == 0 || args.length == 3) {
      DataflowConfiguration config;
      if (args.length == 3)
        config = new DataflowConfiguration(args[0], args[1], args[2]);
      else config = new DataflowConfiguration();

      // Returns null when the dialog is dismissed, which ends the program.
      Hashtable data = config.editProperties();
      if (data == null) System.exit(0);

      try {
        Properties clientProperties = new Properties();
        // The service URL is the entered server with /ls-so6/so6 appended, e.g. server S gives
        // S/ls-so6/so6.
        String url = (String) data.get("server") + "/ls-so6/so6";
        clientProperties.setProperty("so6.service.url", url);
        clientProperties.setProperty("so6.user.login", (String) data.get("login"));
        // The password is stored only after passing through CryptUtil.encode.
        clientProperties.setProperty("so6.user.password", CryptUtil.encode((String) data.get("passwd")));
        clientProperties.setProperty("so6.queue.id", (String) data.get("uri"));

        ClientIHttpClient client = new ClientIHttpClient(clientProperties);
        // The network is fetched from the queue named by uri and opened as a local file; any
        // failure in this block prints the trace and exits.
        dataflowFile=new File(client.getNetworkFromQueue((String) data.get("uri")));

        ActionManager.getInstance().setReloadFromClient(client, (String) data.get("uri"));

        System.setProperty("so6.service.url", url);
      } catch (Exception ex) {
        ex.printStackTrace();
        System.exit(0);
      }
    } else {
      // Two arguments, or more than three, are rejected here.
      if (args.length > 1) {
        JOptionPane.showMessageDialog(null, "Please specify a file or a url to load.");
        System.exit(0);
      }
    }
    Dataflow dataFlow = new Dataflow();
    ActionManager.getInstance().setDataflow(dataFlow);
    JFrame frame = new JFrame("Dataflow viewer");
    frame.getContentPane().add(new JScrollPane(dataFlow), BorderLayout.CENTER);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(500, 500);
    frame.repaint();

    // Past the checks above, dataflowFile is still null only when exactly one argument was given.
    if (dataflowFile == null) dataflowFile = new File(args[0]);
    try {
      if (dataflowFile.exists()) {
        dataFlow.load(dataflowFile);
      } else {
        // An argument that names no existing file is treated as a URL, registered with
        // ActionManager and then streamed in.
        ActionManager.getInstance().setReloadFromURL(args[0]);
        dataFlow.load((new URL(args[0])).openStream());
      }
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(frame, "Error while trying to load data");
      ex.printStackTrace();
    }
    // The frame is shown only after the load attempt, including after the error dialog.
    frame.show();
  }

}
