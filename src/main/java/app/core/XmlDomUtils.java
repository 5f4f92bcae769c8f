package app.core;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers for VAST documents: parsing a string, the text of an element and the XML of an
 * element's children.
 */
public final class XmlDomUtils {

    private XmlDomUtils() {
    }

    /**
     * Parses the string into a document; a string that is not well-formed XML throws.
     */
    public static Document parseXml(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * As parseXml, for an ad server's response body.
     */
    public static Document toDocument(String xml) {
        return parseXml(xml);
    }

    /**
     * The element's text (CDATA included), without surrounding white space; null for no node.
     */
    public static String getText(Node node) {
        return node == null ? null : node.getTextContent().trim();
    }

    /**
     * The XML of the node's children, without the node's own tag; empty for no node.
     */
    public static String innerXml(Node node) {
        StringWriter out = new StringWriter();
        if (node == null) {
            return "";
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                transformer.transform(new DOMSource(children.item(i)), new StreamResult(out));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return out.toString();
    }
}
