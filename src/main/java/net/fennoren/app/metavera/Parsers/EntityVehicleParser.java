/*
 * Reads a DBEntityVehicle element into an EntityVehicle: the year, descriptive strings, yes/no
 * equipment flags, and a features list of amenities. The work is done in the static
 * parseEntityVehicle, which EntityStackParser reaches for the vehicle inside a stack. Only direct
 * children are matched against the known tags.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.ArrayList;

import net.fennoren.app.metavera.Responses.EntityVehicle;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityVehicleParser extends Parser {

    public EntityVehicleParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {
    }

    public static EntityVehicle parseEntityVehicle(Element element) {

        EntityVehicle vehicle = new EntityVehicle();

        NodeList nodes = element.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {

            Element instruction = (Element) nodes.item(i);

            switch (instruction.getTagName()) {
                case "year":
                    // The year must be integer text, or Integer.parseInt throws
                    // NumberFormatException.
                    vehicle.year = Integer.parseInt(instruction.getTextContent());
                    break;
                case "colour":
                    vehicle.colour = instruction.getTextContent();
                    break;
                case "plate":
                    vehicle.plate = instruction.getTextContent();
                    break;
                case "airConditioning":
                    // Each equipment flag is true only for the text "true" in any letter case, so
                    // "1" or "yes" give false.
                    vehicle.airConditioning = Boolean.parseBoolean(instruction.getTextContent());
                    break;
                case "babyAnchor":
                    vehicle.babyAnchor = Boolean.parseBoolean(instruction.getTextContent());
                    break;
                case "cdPlayer":
                    vehicle.cdPlayer = Boolean.parseBoolean(instruction.getTextContent());
                    break;
                case "foldRearSeat":
                    vehicle.foldRearSeat = Boolean.parseBoolean(instruction.getTextContent());
                    break;
                case "dogFree":
                    vehicle.dogFree = Boolean.parseBoolean(instruction.getTextContent());
                    break;
                case "make":
                    vehicle.make = instruction.getTextContent();
                    break;
                case "model":
                    vehicle.model = instruction.getTextContent();
                    break;
                case "remark":
                    vehicle.remark = instruction.getTextContent();
                    break;
                case "vin":
                    vehicle.vin = instruction.getTextContent();
                    break;
                case "usage":
                    vehicle.usage = instruction.getTextContent();
                    break;
                case "features":
                    // Amenities are found at any depth under features, and each goes through
                    // AmenityParser.parseAmenity, so names and descriptions are read exactly as in
                    // that parser.
                    NodeList childrenList = instruction.getElementsByTagName("WSAmenity");

                    // A fresh list is made for each features element, so a second one replaces the
                    // first. With no WSAmenity inside, the list stays empty rather than null.
                    vehicle.features = new ArrayList<>();

                    for (int j = 0; j < childrenList.getLength(); j++) {
                        Element el = (Element) childrenList.item(j);
                        vehicle.features.add(AmenityParser.parseAmenity(el));
                    }

                    break;
            }
        }
        return vehicle;
    }
}
