package de.velbetor.jutils.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML Helferklasse auf dem DOM und dem Transformer des JDK
 */
public class XMLHelper {

    /**
     * Gibt ein neues, leeres Dokument zurück
     */
    public static Document newDoc() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            // The checked configuration exception is rethrown unchecked, so callers need no catch
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hängt ein neues Element an parent an
     * @param text Textinhalt, entfällt bei null
     * @param attrName Attribut, entfällt bei null
     * @return das neue Element
     */
    public static Node appendNode(Document doc, Node parent, String name, String text,
        String attrName, String attrValue) {
        // The element is created by doc, so parent must belong to the same document or appendChild
        // throws.
        Element node = doc.createElement(name);
        if (text != null) {
            node.appendChild(doc.createTextNode(text));
        }
        if (attrName != null) {
            // attrValue is used only together with attrName; a value without a name is ignored.
            node.setAttribute(attrName, attrValue);
        }
        parent.appendChild(node);
        return node;
    }

    /**
     * Sucht das erste Element mit dem Namen unterhalb von node (in allen Ebenen), null wenn keins
     */
    public static Node getFirstNodeByName(Node node, String name) {
        // node must be an Element or the cast throws, so a Document cannot be passed. item(0) of
        // an empty list is null, which is how "no match" comes back.
        return ((Element) node).getElementsByTagName(name).item(0);
    }

    /**
     * Schreibt das Dokument in eine Datei
     * @param encoding z.B. UTF-8
     * @param indent "yes" oder "no"
     * @param method z.B. xml
     */
    public static void toXmlFile(String file, Document doc, String encoding, String indent,
        String method) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.setOutputProperty(OutputKeys.INDENT, indent);
        transformer.setOutputProperty(OutputKeys.METHOD, method);
        OutputStream out = new FileOutputStream(file);
        // Closed in finally, so the file handle is released even when the transform throws.
        try {
            transformer.transform(new DOMSource(doc), new StreamResult(out));
        } finally {
            out.close();
        }
    }

    /**
     * Liest eine XML-Datei ein
     */
    public static Document fromFile(String file) throws Exception {
        // Uses a default factory, which is not namespace aware, and loads the whole file into
        // memory.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
    }
}
