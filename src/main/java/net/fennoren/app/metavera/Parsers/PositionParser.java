/*
 * Builds Position records from every WSLocale element in the response and reports them according
 * to the inherited mode. parsePosition reads coordinates, name, address and distance from one
 * element's direct child elements and ignores other tags.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.ArrayList;

import net.fennoren.app.metavera.Responses.Position;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PositionParser extends Parser {
    public PositionParser(Return completionHandler) {
        super(completionHandler);
    }

    @Override
    protected void parseElement(Node document) {
        Element element = (Element)document;

        NodeList children = element.getElementsByTagName("WSLocale");
        ArrayList<Position> positions = new ArrayList<>();
        for (int i = 0; i < children.getLength(); i++) {
            Element c = (Element) children.item(i);
            Position position = PositionParser.parsePosition(c);
            positions.add(position);
        }

        switch (mode) {
            case DICTIONARY:
                this.completion.onReturn(null);
                break;
            case ARRAY:
                this.completion.onReturn(positions);
                break;
            // OBJECT mode reports a position only when exactly one was parsed; zero or several
            // yield null, whereas the other list parsers take the first item.
            default:
                Position first = null;

                if (positions.size() == 1) {
                    first = positions.get(0);

                }
                this.completion.onReturn(first);
        }
    }


    // MARK: Parsers

    public static Position parsePosition(Element element) {
        Position p = new Position();

        NodeList childs = element.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {

            // Skips whitespace text nodes between child elements.
            if (childs.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
            Element c = (Element)childs.item(i);

            switch (c.getTagName()) {
                case "latitude":
                    // Double.parseDouble accepts surrounding whitespace but throws on empty or
                    // non-numeric text, which ends the whole parse in onError.
                    p.latitude = Double.parseDouble(c.getTextContent());
                    break;
                case "longitude":
                    p.longitude = Double.parseDouble(c.getTextContent());
                    break;

                case "localeName":
                    p.positionName = c.getTextContent();
                    break;

                case "localeAddress":
                    p.positionAddress = c.getTextContent();
                    break;

                case "distance":
                    // Distance is stored as a float, so it carries less precision than the
                    // coordinates.
                    p.distance = Float.parseFloat(c.getTextContent());
                    break;
            }

        }
        return p;

    }
}
