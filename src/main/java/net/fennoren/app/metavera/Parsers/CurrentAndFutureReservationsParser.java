/*
 * Builds a CurrentAndFutureReservations from one result element. A direct DBEntityReservation
 * child becomes the current reservation, and a futureReservations child becomes the list of
 * upcoming ones. Both pieces are delegated to static methods of EntityReservationParser, and the
 * completion callback receives the single object whatever the mode.
 */
package net.fennoren.app.metavera.Parsers;

import net.fennoren.app.metavera.Responses.CurrentAndFutureReservations;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the first WSGetCurrentAndFutureReservationsResult element, such as the one nested in
 * WSDriversIntrestingThings.
 */
public class CurrentAndFutureReservationsParser extends Parser {

    public CurrentAndFutureReservationsParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {

        // item(0) is null when no such element exists, and parseCurrentAndFutureReservations then
        // fails on getChildNodes, so the response must contain one.
        Element data = (Element) ((Element) document).getElementsByTagName("WSGetCurrentAndFutureReservationsResult").item(0);

        CurrentAndFutureReservations reservations = parseCurrentAndFutureReservations(data);

        completion.onReturn(reservations);
    }

    public static CurrentAndFutureReservations parseCurrentAndFutureReservations(Element element) {

        CurrentAndFutureReservations currentAndFutureReservations = new CurrentAndFutureReservations();

        NodeList nodes = element.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {

            Element instruction = (Element) nodes.item(i);

            switch (instruction.getTagName()) {
                case "DBEntityReservation":
                    // The current reservation is null when this element has no child nodes,
                    // because parseEntityReservation returns null in that case.
                    currentAndFutureReservations.currentReservation = EntityReservationParser.parseEntityReservation(instruction);
                    break;
                case "futureReservations":
                    // Every DBEntityReservation at any depth under futureReservations is
                    // collected.
                    currentAndFutureReservations.futureReservations = EntityReservationParser.parseEntityReservations(instruction);
                    break;
            }
        }

        return currentAndFutureReservations;
    }
}
