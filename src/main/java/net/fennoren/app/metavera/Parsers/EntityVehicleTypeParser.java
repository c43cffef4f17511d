/*
 * Turns a DOM tree into vehicle-type records. Parser.parseDocument calls parseElement once no
 * fault is found; it collects every DBEntityVehicleType element, builds one record per element
 * with parseVehicleType, and hands the result to the completion handler in the shape chosen by the
 * inherited mode field. parseVehicleType is static, so other code can apply it to a single
 * element.
 */
package net.fennoren.app.metavera.Parsers;

import android.util.Log;

import java.net.URL;
import java.util.ArrayList;

import net.fennoren.app.metavera.Responses.EntityVehicleType;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityVehicleTypeParser extends Parser {
    public EntityVehicleTypeParser(Return completionHandler) {
        super(completionHandler);
    }

    @Override
    protected void parseElement(Node document) {
        Element element = (Element)document;

        // getElementsByTagName searches all descendants in document order, so entries nested
        // inside wrapper elements are found too.
        NodeList vehicleTypeElements = element.getElementsByTagName("DBEntityVehicleType");
        ArrayList<EntityVehicleType> entityVehicleTypes = new ArrayList<>();
        for (int i = 0; i < vehicleTypeElements.getLength(); i ++) {
            Element vehicleTypeElement = (Element) vehicleTypeElements.item(i);
            EntityVehicleType vehicleType = parseVehicleType(vehicleTypeElement);
            entityVehicleTypes.add(vehicleType);
        }

        switch (mode) {
            // DICTIONARY mode always reports null, and the parsed list is dropped.
            case DICTIONARY:
                this.completion.onReturn(null);
                break;
            case ARRAY:
                this.completion.onReturn(entityVehicleTypes);
                break;
            // OBJECT mode reports the first record, or null when the document held none.
            default: {
                EntityVehicleType vt = null;

                if (entityVehicleTypes.size() > 0) {
                    vt = entityVehicleTypes.get(0);

                }
                this.completion.onReturn(vt);
            }
        }


    }


    // MARK: Parsers

    public static EntityVehicleType parseVehicleType(Element element) {
        EntityVehicleType vehicleType = new EntityVehicleType();

        // get all child nodes
        NodeList childs = element.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            // Whitespace and other non-element children are skipped before the cast.
            if (childs.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
            Element child = (Element)childs.item(i);

            // Tags not listed here are ignored.
            switch (child.getTagName()) {
                case "id":
                    // Non-numeric text throws NumberFormatException, which aborts the whole parse
                    // and reaches onError through parseDocument's catch.
                    vehicleType.typeId = Integer.parseInt(child.getTextContent());
                    break;
                case "descr":
                    vehicleType.desc = child.getTextContent();
                    break;
                case "longDescr":
                    vehicleType.longDesc = child.getTextContent();
                    break;
                case "usage":
                    vehicleType.usage = child.getTextContent();
                    break;
                case "thumbDest":
                    // A malformed URL is only logged; the field stays unset and the remaining
                    // children are still read.
                    try  {
                        vehicleType.thumbnail = new URL(child.getTextContent());
                    }
                    catch (Exception e) {
                        Log.e("Malformed URL", e.getMessage());
                    }
                    break;
                case "imageDest":
                    try  {
                        vehicleType.image = new URL(child.getTextContent());
                    }
                    catch (Exception e) {
                        Log.e("Malformed URL", e.getMessage());
                    }
                    break;
            }
        }

        return vehicleType;
    }


}
