/*
 * Reads a DBEntityStack element into an EntityStack: text fields, location coordinates, flags, the
 * id, and the nested vehicle and vehicle type. The vehicle and vehicle type go to
 * EntityVehicleParser and EntityVehicleTypeParser. The work is done in the static
 * parseEntityStack, which EntityReservationParser calls for the stack nested in a reservation.
 */
package net.fennoren.app.metavera.Parsers;

import net.fennoren.app.metavera.Responses.EntityStack;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityStackParser extends Parser {

    public EntityStackParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {
    }

    public static EntityStack parseEntityStack(Element element) {

        EntityStack entity = new EntityStack();

        NodeList stackNodes = element.getChildNodes();

        // Only direct children are examined, so deeper elements reach this object only through the
        // nested vehicle and vehicle type parsers.
        for (int i = 0; i < stackNodes.getLength(); i++) {

            Element instruction = (Element) stackNodes.item(i);

            switch (instruction.getTagName()) {
                case "descr":
                    entity.desc = instruction.getTextContent();
                    break;
                case "status":
                    entity.status = instruction.getTextContent();
                    break;
                case "DBEntityVehicleType":
                    entity.vehicleType = EntityVehicleTypeParser.parseVehicleType(instruction);
                    break;
                case "DBEntityVehicle":
                    entity.vehicle = EntityVehicleParser.parseEntityVehicle(instruction);
                    break;
                case "podFee":
                    // podFee and isFuzzyLocation are true only for the text "true" in any letter
                    // case.
                    entity.podFee = Boolean.parseBoolean(instruction.getTextContent());
                    break;
                case "locationDescription":
                    entity.locationDescription = instruction.getTextContent();
                    break;
                case "latitude":
                    // Double.parseDouble accepts decimal text such as "45.5" and throws
                    // NumberFormatException on empty text.
                    entity.latitude = Double.parseDouble(instruction.getTextContent());
                    break;
                case "longitude":
                    entity.longitude = Double.parseDouble(instruction.getTextContent());
                    break;
                case "lotDescription":
                    entity.lotDescription = instruction.getTextContent();
                    break;
                case "resourceDescription":
                    entity.resourceDescription = instruction.getTextContent();
                    break;
                case "isFuzzyLocation":
                    entity.isFuzzyLocation = Boolean.parseBoolean(instruction.getTextContent());
                    break;
                case "id":
                    // The id becomes stackID, and non-integer text throws NumberFormatException.
                    entity.stackID = Integer.parseInt(instruction.getTextContent());
                    break;
            }
        }

        return entity;
    }
}
