/*
 * Turns a WSStatusWithMessage XML element into a StatusWithCode and hands it to the completion
 * callback given to the constructor. parseElement takes the first such element under the node it
 * receives. parseStatusWithCode reads that element's status, message and code children and ignores
 * other tags.
 */
package net.fennoren.app.metavera;

import net.fennoren.app.metavera.Parsers.Parser;
import net.fennoren.app.metavera.Responses.StatusWithCode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatusWithCodeParser extends Parser {

    @Override
    protected void parseElement(Node document) {
        NodeList nodeList = ((Element)document).getElementsByTagName("WSStatusWithMessage");
        // The parsed result goes to the completion callback held by Parser, within the same call.
        completion.onReturn(parseStatusWithCode((Element)nodeList.item(0)));
    }

    public static StatusWithCode parseStatusWithCode(Element response) {
        StatusWithCode swc = new StatusWithCode();
        Element childElement;
        NodeList nodeList = response.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            // Nodes that are not elements, such as white space between them, are skipped.
            if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
            childElement = (Element) nodeList.item(i);

            switch (childElement.getTagName()) {
                case "status":
                    // status becomes true only when the text parses to 1. Any other number gives
                    // false, and non-numeric text throws NumberFormatException.
                    if (Integer.parseInt(childElement.getTextContent()) == 1)
                        swc.status = true;
                    else
                        swc.status = false;
                    break;
                case "message":
                    swc.message = childElement.getTextContent();
                    break;
                case "code":
                    // code is kept as raw text, with no parsing.
                    swc.code = childElement.getTextContent();
                    break;
                default:
                    break;
            }
        }
        return swc;
    }

    public StatusWithCodeParser(Return<StatusWithCode> completion) {
        super(completion);
    }
}
