/*
 * Assembles a DriversInterestingThings object from the first WSDriversIntrestingThings element.
 * Each known child goes to the matching static parser: configuration, current and future
 * reservations, and driver messages. Only direct children are examined, and the result goes to the
 * completion callback whatever the mode.
 */
package net.fennoren.app.metavera.Parsers;

import net.fennoren.app.metavera.Responses.DriversInterestingThings;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DriversIntrestingThingsParser extends Parser {

    public DriversIntrestingThingsParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {

        // With no matching element, item(0) returns null and the following parse fails, so the
        // response must contain one.
        Element data = (Element) ((Element) document).getElementsByTagName("WSDriversIntrestingThings").item(0);

        DriversInterestingThings interestingThings = parseDriversInterestingThings(data);

        completion.onReturn(interestingThings);
    }

    public static DriversInterestingThings parseDriversInterestingThings(Element element) {

        DriversInterestingThings interestingThings = new DriversInterestingThings();

        NodeList nodes = element.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {

            Element instruction = (Element) nodes.item(i);

            // Unrecognised children are skipped, and a field whose element is missing keeps
            // whatever value the new object starts with.
            switch (instruction.getTagName()) {
                case "WSGetConfigurationResult":
                    interestingThings.configuration = ConfigurationParser.parseConfiguration(instruction);
                    break;
                case "WSGetCurrentAndFutureReservationsResult":
                    interestingThings.currentAndFutureReservations = CurrentAndFutureReservationsParser.parseCurrentAndFutureReservations(instruction);
                    break;
                case "driverMessages":
                    interestingThings.driverMessages = EntityMessageParser.parseEntityMessages(instruction);
                    break;
            }
        }

        return interestingThings;
    }
}
