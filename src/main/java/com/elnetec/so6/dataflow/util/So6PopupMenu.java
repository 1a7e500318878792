/*
 * Wraps another listener and passes every mouse and mouse-motion event on to it. The exception is
 * a press or release that the platform treats as a popup trigger: that event shows this menu at
 * the pointer instead. The wrapped object is kept as Object and cast on each call, so it must
 * implement both MouseListener and MouseMotionListener, or forwarding throws ClassCastException.
 */
package com.elnetec.so6.dataflow.util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPopupMenu;

public class So6PopupMenu extends JPopupMenu implements MouseMotionListener,
                                                        MouseListener {

  private Object    mouseListener ;

  /**
   * @param mouseListener
   */
  public So6PopupMenu(Object mouseListener) {
    this.mouseListener = mouseListener ;
  }
  
  /**
   * Returns whether the menu was shown, so callers forward the event only when it was not a popup
   * trigger.
   */
  private boolean maybeShowPopup(MouseEvent e) {

    if (e.isPopupTrigger()) {
      show(e.getComponent(), e.getX(), e.getY()) ;
      return true ;
    } else
      return false ;
  }

  /**
   * @param e
   * @see java.awt.event.MouseMotionListener#mouseDragged(MouseEvent)
   */
  public void mouseDragged(MouseEvent e) {

    ((MouseMotionListener) mouseListener).mouseDragged(e) ;
  }

  /**
   * @param e
   * @see java.awt.event.MouseMotionListener#mouseMoved(MouseEvent)
   */
  public void mouseMoved(MouseEvent e) {

    ((MouseMotionListener) mouseListener).mouseMoved(e) ;
  }

  /**
   * @param e
   * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
   */
  public void mouseClicked(MouseEvent e) {

    ((MouseListener) mouseListener).mouseClicked(e) ;
  }

  /**
   * @param e
   * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
   */
  public void mouseEntered(MouseEvent e) {

    ((MouseListener) mouseListener).mouseEntered(e) ;
  }

  /**
   * @param e
   * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
   */
  public void mouseExited(MouseEvent e) {

    ((MouseListener) mouseListener).mouseExited(e) ;
  }

  /**
   * @param e
   * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
   */
  public void mousePressed(MouseEvent e) {

    // Presses and releases are both checked because the popup trigger comes on press on some
    // platforms and on release on others.
    if (!maybeShowPopup(e)) {
      ((MouseListener) mouseListener).mousePressed(e) ;
    }
  }

  /**
   * @param e
   * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
   */
  public void mouseReleased(MouseEvent e) {

    if (!maybeShowPopup(e)) {
      ((MouseListener) mouseListener).mouseReleased(e) ;
    }
  }
}
