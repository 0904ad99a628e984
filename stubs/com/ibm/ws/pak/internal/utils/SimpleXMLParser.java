// Stand-in for the install framework's SimpleXMLParser: reads an XML file with the JDK's DOM.
package com.ibm.ws.pak.internal.utils;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SimpleXMLParser {
    private final Document document;

    public SimpleXMLParser(File file) throws ParserConfigurationException, SAXException, IOException {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    /** Returns the elements at a path of element names from the root, such as "root/child". */
    public Vector<Node> getNodes(String path) {
        String[] names = path.split("/");
        Vector<Node> nodes = new Vector<Node>();
        if (document.getDocumentElement().getNodeName().equals(names[0])) {
            nodes.add(document.getDocumentElement());
        }
        for (int i = 1; i < names.length; i++) {
            Vector<Node> children = new Vector<Node>();
            for (Node node : nodes) {
                for (Node child : getChildElements(node)) {
                    if (child.getNodeName().equals(names[i])) {
                        children.add(child);
                    }
                }
            }
            nodes = children;
        }
        return nodes;
    }

    public static Hashtable<String, String> getAttriNameAndValueMap(Node node) {
        Hashtable<String, String> map = new Hashtable<String, String>();
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return map;
    }

    public static Vector<Node> getChildElements(Node node) {
        Vector<Node> elements = new Vector<Node>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add(children.item(i));
            }
        }
        return elements;
    }
}
