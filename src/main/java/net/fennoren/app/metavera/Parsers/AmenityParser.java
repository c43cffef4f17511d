/*
 * Collects every WSAmenity element below the given node into Amenity objects holding a name and a
 * description. It then hands the result to the completion callback in the shape the inherited mode
 * selects. parseAmenity is static, so other parsers, such as the vehicle features reader, reuse it
 * on elements they have already found.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.ArrayList;

import net.fennoren.app.metavera.Responses.Amenity;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AmenityParser extends Parser {

    public AmenityParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {

        // getElementsByTagName matches descendants at any depth in document order, so nested
        // WSAmenity elements are included too.
        NodeList nodeList = ((Element) document).getElementsByTagName("WSAmenity");

        ArrayList<Amenity> amenities = new ArrayList<Amenity>();

        for (int temp = 0; temp < nodeList.getLength(); temp++) {

            Amenity amenity = null;

            Node node = nodeList.item(temp);

            amenity = parseAmenity((Element) node);
            amenities.add(amenity);

        }

        // DICTIONARY reports null, ARRAY reports the whole list, and any other mode reports only
        // the first amenity, or null when none matched.
        switch (this.mode) {
            case DICTIONARY:
                this.completion.onReturn(null);
                break;
            case ARRAY:
                this.completion.onReturn(amenities);
                break;
            default:
                Amenity amenity = null;

                if(amenities.size() > 0) {
                    amenity = amenities.get(0);
                }

                this.completion.onReturn(amenity);
        }
    }

    public static Amenity parseAmenity(Element element) {

        Amenity amenity = new Amenity();

        NodeList nodes = element.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {

            Element instruction = (Element) nodes.item(i);

            // Tags other than name and description are ignored, and a repeated tag overwrites the
            // earlier value.
            switch (instruction.getTagName()) {
                case "name":
                    amenity.name = instruction.getTextContent();
                    break;
                case "description":
                    amenity.desc = instruction.getTextContent();
                    break;
            }

        }

        return amenity;
    }
}
