/*
 * Closer that disposes the given frame and then asks ActionManager to stop working and reload,
 * printing any exception those calls throw.
 */
package com.elnetec.so6.dataflow;

import javax.swing.JFrame;

import org.libresource.so6.core.interfaces.Closer;

public class WindowCloser implements Closer {
  private JFrame frame;

  public WindowCloser(JFrame frame) {
    this.frame = frame;
  }


  public void exit () {
    // Disposed before the ActionManager calls, so the window closes even if they fail.
    frame.dispose();
    try {
      ActionManager.getInstance().stopWorking();
      ActionManager.getInstance().reload();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
