/*
 * Turns DBEntityTrip elements into EntityTrip objects with start and end dates, id, odometer
 * readings and time zone. It hands them to the completion callback as a map, a list or a single
 * trip, depending on the inherited mode. parseEntityTrip reads only direct children and is static,
 * so it can be called on a lone trip element.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import net.fennoren.app.metavera.Responses.EntityTrip;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityTripParser extends Parser {

    public EntityTripParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {

        NodeList allTripsNodes = ((Element) document).getElementsByTagName("DBEntityTrip");

        ArrayList<EntityTrip> trips = new ArrayList<EntityTrip>();

        for (int temp = 0; temp < allTripsNodes.getLength(); temp++) {

            EntityTrip trip = null;

            Node tripNode = allTripsNodes.item(temp);

            trip = parseEntityTrip((Element) tripNode);
            trips.add(trip);
        }

        // DICTIONARY keys each trip by tripId, so when two trips share an id only the later one
        // stays in the map. ARRAY gives the list, and any other mode gives the first trip, or null
        // when none matched.
        switch (this.mode) {
            case DICTIONARY:
                // trips keyed by their id
                HashMap<Integer, EntityTrip> dictionary = new HashMap<>();
                for (int i = 0; i < trips.size(); i++) {
                    dictionary.put(trips.get(i).tripId, trips.get(i));
                }
                this.completion.onReturn(dictionary);
                break;
            case ARRAY:
                this.completion.onReturn(trips);
                break;
            default:
                EntityTrip trip = null;

                if(trips.size() > 0) {
                    trip = trips.get(0);
                }

                this.completion.onReturn(trip);
        }
    }

    public static EntityTrip parseEntityTrip(Element tripElement) {

        EntityTrip trip = new EntityTrip();

        NodeList tripNodes = tripElement.getChildNodes();
        for (int i = 0; i < tripNodes.getLength(); i++) {

            Element instruction = (Element) tripNodes.item(i);

            switch (instruction.getTagName()) {
                case "startStamp":
                    // Seconds become milliseconds, so 3600 becomes 3,600,000 ms, one hour after
                    // the epoch.
                    trip.startDate = new Date(Long.parseLong(instruction.getTextContent()) * 1000);
                    break;
                case "endStamp":
                    trip.endDate = new Date(Long.parseLong(instruction.getTextContent()) * 1000);
                    break;
                case "id":
                    trip.tripId = Integer.parseInt(instruction.getTextContent());
                    break;
                case "startOdo":
                    // Odometer readings must be integer text; decimals or empty text throw
                    // NumberFormatException.
                    trip.startOdo = Integer.parseInt(instruction.getTextContent());
                    break;
                case "endOdo":
                    trip.endOdo = Integer.parseInt(instruction.getTextContent());
                    break;
                case "timezone":
                    // An unknown zone ID falls back to GMT rather than failing.
                    trip.timezone = TimeZone.getTimeZone(instruction.getTextContent());
                    break;
            }
        }

        return trip;
    }
}
