/*
 * Base for the response parsers. parseDocument repairs the text encoding, builds a DOM tree, and
 * either turns a fault element into a MetaveraError or passes the root element to the subclass's
 * parseElement, which reports through the shared completion handler. Any exception along the way,
 * including ones thrown inside parseElement or the handler, becomes one onError call. The static
 * helpers read a node's text as a bool, string or integer.
 */
package net.fennoren.app.metavera.Parsers;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class Parser {
    /**
     * List parsers read this to choose between the first item, the whole list or null; set it
     * before calling parseDocument.
     */
    public ParserMode mode = ParserMode.OBJECT;

    protected abstract void parseElement(Node document);

    protected Return completion;

    public Parser(Return completionHandler) {
        this.completion = completionHandler;
    }


    // MARK: Parsers
    public void parseDocument(String data) {
        // change encoding
        Charset utf8charset = Charset.forName("UTF-8");
        Charset iso88591charset = Charset.forName("ISO-8859-1");

        // Undoes UTF-8 bytes that were decoded as ISO-8859-1: "é" arrives as "Ã©", encodes back to
        // bytes C3 A9, and decodes as UTF-8 to "é".
        String corrected = new String(data.getBytes(iso88591charset), utf8charset);

        // try to parse the xml document
        try {
            // parse the document
            Document document = prepareDocument(corrected);

            // check for fault - if there is one we send it on without any parsing
            NodeList fault = document.getElementsByTagName("fault");
            // The first fault element anywhere in the tree wins, and parseElement is then skipped.
            if (fault.getLength() > 0) {
                Element faultElement = (Element) fault.item(0);
                parseFault(faultElement);
            }
            else {
                parseElement(document.getDocumentElement());
            }
        }
        catch (Exception e) {
            MetaveraError error = new MetaveraError();
            error.message = e.getMessage();
            e.printStackTrace();

            completion.onError(error);
        }

    }


    private Document prepareDocument(String data) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // refuse doctype declarations so no external entities get resolved
        try {
            // Where the feature is supported, a document with a DOCTYPE fails to parse and reaches
            // onError through parseDocument's catch.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(data));

        return dBuilder.parse(is);
    }

    public void parseFault(Element element) {
        MetaveraError error = new MetaveraError();

        // get all child
        NodeList children = element.getElementsByTagName("member");

        for (int i = 0; i < children.getLength(); i++) {

            // Takes the first value element inside each member, in document order.
            Node valueNode = ((Element)children.item(i)).getElementsByTagName("value").item(0);


            // get the error code
            if (i == 0) {
                // The first member holds the numeric code; non-numeric text throws, and
                // parseDocument reports that exception instead. Members after the second are
                // ignored.
                error.code =  Integer.parseInt(valueNode.getTextContent());
            }

            // get the message
            else if (i == 1) {
                error.message = valueNode.getTextContent();
            }

        }

        completion.onError(error);
    }


    public static Boolean parseBool(Node element) {
        // True only for the exact text "1"; "true" or " 1" give false.
        return element.getTextContent().equals("1");
    }

    public static String parseString(Node element) {
        return element.getTextContent();
    }

    public static  Integer parseInteger(Node element) {
        return Integer.parseInt(element.getTextContent());
    }


}
