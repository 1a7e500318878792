/*
 * Holds the fixed colours and strokes used to draw the dataflow graph in one shared instance,
 * created on the first getInstance call. There are no setters, so every getter returns the value
 * from its field initialiser.
 */
package com.elnetec.so6.dataflow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class StyleManager {
  private static StyleManager manager;
  /**
   * Used for the graph panel background and for the selected-border colour of connection nodes.
   */
  private Color BGColor = Color.WHITE;

  private Color synchronizerBGColor = Color.BLACK;
  private Color synchronizerFGColor = Color.WHITE;
  private Color synchronizerBorderColor = Color.BLACK;

  private Color connectionBGColor = Color.BLACK;
  private Color connectionFGColor = new Color(10, 200, 10);
  private Color connectionBorderColor = Color.BLACK;

  private Color wsUpToDateColor = new Color(100, 200, 200);
  private Color wsNeedUpdateColor = new Color(200, 100, 200);

  private Color electricalConnectorColor = Color.LIGHT_GRAY;
  /**
   * So6GraphPanel draws every connection line with this colour and the stroke below.
   */
  private Color electricalWireColor = new Color(80, 50 , 50);
  /**
   * Both strokes have width 1.5 with BasicStroke's default caps and joins.
   */
  private Stroke electricalWireStroke = new BasicStroke(1.5f);
  /**
   * Dataflow sets this as the graph panel's selection stroke.
   */
  private Stroke groupSelectionStroke = new BasicStroke(1.5f);

  /**
   * Private, so instances come only from getInstance.
   */
  private StyleManager() {
  }


  public static StyleManager getInstance() {
    if (manager == null) {
      manager = new StyleManager();
    }
    return manager;
  }

  public Stroke getElectricalWireStroke() {
    return electricalWireStroke;
  }


  public Stroke getGroupSelectionStroke() {
    return groupSelectionStroke;
  }


  public Color getSynchronizerBGColor() {
    return synchronizerBGColor;
  }


  public Color getSynchronizerBorderColor() {
    return synchronizerBorderColor;
  }


  public Color getSynchronizerFGColor() {
    return synchronizerFGColor;
  }


  public Color getBGColor() {
    return BGColor;
  }


  public Color getConnectionBGColor() {
    return connectionBGColor;
  }


  public Color getConnectionBorderColor() {
    return connectionBorderColor;
  }


  public Color getConnectionFGColor() {
    return connectionFGColor;
  }


  public Color getElectricalConnectorColor() {
    return electricalConnectorColor;
  }


  public Color getElectricalWireColor() {
    return electricalWireColor;
  }


  public Color getWsNeedUpdateColor() {
    return wsNeedUpdateColor;
  }


  public Color getWsUpToDateColor() {
    return wsUpToDateColor;
  }

}
