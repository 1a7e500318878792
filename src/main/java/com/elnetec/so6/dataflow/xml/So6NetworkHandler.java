package com.elnetec.so6.dataflow.xml;

import com.elnetec.so6.dataflow.graph.So6SimpleGraphModel;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a network file into its graph model. The elements synchronizer, connection and workspace
 * nest as the network runs, and each element's attributes become its node's properties; any other
 * element is ignored.
 */
public class So6NetworkHandler extends DefaultHandler {
  private So6SimpleGraphModel model = new So6SimpleGraphModel();

  public So6SimpleGraphModel getModel() {
    return model;
  }

  /**
   * Clears the model, then fills it from the file.
   */
  public void parseXmlFile(File file) throws Exception {
    model.clear();
    SAXParserFactory.newInstance().newSAXParser().parse(file, this);
  }

  /**
   * Clears the model, then fills it from the stream.
   */
  public void parseStream(InputStream inputStream) throws Exception {
    model.clear();
    SAXParserFactory.newInstance().newSAXParser().parse(inputStream, this);
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    Properties prop = new Properties();
    for (int i = 0; i < attributes.getLength(); i++)
      prop.setProperty(attributes.getQName(i), attributes.getValue(i));
    if (qName.equals("synchronizer")) model.createSynchronizer(prop);
    else if (qName.equals("connection")) model.createConnection(prop);
    else if (qName.equals("workspace")) model.createWorkspace(prop);
  }

  public void endElement(String uri, String localName, String qName) {
    if (qName.equals("synchronizer") || qName.equals("connection") || qName.equals("workspace"))
      model.endElement();
  }
}
