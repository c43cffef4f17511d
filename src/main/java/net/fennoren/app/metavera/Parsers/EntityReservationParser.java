/*
 * Parses DBEntityReservation elements into EntityReservation objects holding start and end dates,
 * status, the nested stack, actions, estimate, memo and id. parseElement delivers all reservations
 * of a response through the completion callback. The static parseEntityReservations and
 * parseEntityReservation serve parsers that already hold the element. The file also carries static
 * readers that chain downward: a driver may contain a member, which may contain a member type.
 * Timestamps arrive as seconds since the epoch and become Date values in milliseconds.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.ArrayList;
import java.util.Date;

import net.fennoren.app.metavera.Responses.EntityDriver;
import net.fennoren.app.metavera.Responses.EntityMember;
import net.fennoren.app.metavera.Responses.EntityMemberType;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityReservationParser extends Parser {

    public EntityReservationParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {

         NodeList allReservations = ((Element) document).getElementsByTagName("DBEntityReservation");

        ArrayList<EntityReservation> reservations = new ArrayList<>();

        for (int temp = 0; temp < allReservations.getLength(); temp++) {

            EntityReservation reservation = null;

            Node reservationNode = allReservations.item(temp);

            reservation = parseEntityReservation((Element) reservationNode);
            reservations.add(reservation);
        }

        // ARRAY reports the list, which holds a null entry for each childless element. Any other
        // mode reports the first reservation and needs at least one match, since get(0) throws
        // IndexOutOfBoundsException on an empty list.
        switch (this.mode) {
            case ARRAY:
                this.completion.onReturn(reservations);
                break;
            default:
                this.completion.onReturn(reservations.get(0));
        }
    }

    public static ArrayList<EntityReservation> parseEntityReservations(Element element) {

        ArrayList<EntityReservation> reservations = new ArrayList<>();

        // getElementsByTagName also finds DBEntityReservation elements nested deeper than direct
        // children, and each childless one adds a null to the list.
        NodeList allReservations = element.getElementsByTagName("DBEntityReservation");

        for (int temp = 0; temp < allReservations.getLength(); temp++) {

            EntityReservation reservation = null;

            Node reservationNode = allReservations.item(temp);

            reservation = parseEntityReservation((Element) reservationNode);
            reservations.add(reservation);
        }

        return reservations;
    }

    public static EntityReservation parseEntityReservation(Element reservationElement) {

        EntityReservation reservation = new EntityReservation();
        // isSet flips on the first child node of any kind, whether its tag is known or not.
        Boolean isSet = false;

        NodeList reservationNodes = reservationElement.getChildNodes();
        for (int i = 0; i < reservationNodes.getLength(); i++) {

            isSet = true;

            Element instruction = (Element) reservationNodes.item(i);

            switch (instruction.getTagName()) {
                case "startStamp":
                    // Seconds times 1000 gives milliseconds, so a value of 60 becomes one minute
                    // after the epoch. parseLong throws NumberFormatException on non-numeric text.
                    reservation.startTime = new Date(Long.parseLong(instruction.getTextContent()) * 1000);
                    break;
                case "endStamp":
                    reservation.endTime = new Date(Long.parseLong(instruction.getTextContent()) * 1000);
                    break;
                case "status":
                    reservation.status = instruction.getTextContent();
                    break;
                case "DBEntityStack":
                    // The nested stack is read by EntityStackParser, which in turn reads the
                    // vehicle and the vehicle type.
                    reservation.entityStack = EntityStackParser.parseEntityStack(instruction);
                    break;
                case "actions":
                    reservation.actions = instruction.getTextContent();
                    break;
                case "estimate":
                    // repair a euro sign that arrives mis-decoded
                    reservation.estimate = instruction.getTextContent().replace("\u00e2\u0082\u00ac", "\u20ac");
                    break;
                case "memo":
                    reservation.memo = instruction.getTextContent();
                    break;
                case "id":
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text,
                    // which aborts the reservation.
                    reservation.reservationId = Integer.parseInt(instruction.getTextContent());
                    break;
            }
        }

        // an element without children yields no reservation
        if (!isSet) {
            reservation = null;
        }

        return reservation;
    }

    /**
     * Reads one driver from its direct children, storing the loginName text in memberID and
     * parsing a nested DBEntityMember through parseEntityMember. Unlike parseEntityReservation, it
     * returns an object even for an element with no children.
     */
    public static EntityDriver parseDriver(Element driverElement) {

        EntityDriver driver = new EntityDriver();

        NodeList driverNodes = driverElement.getChildNodes();
        for (int i = 0; i < driverNodes.getLength(); i++) {

            Element instruction = (Element) driverNodes.item(i);

            switch (instruction.getTagName()) {
                case "fullName":
                    driver.fullName = instruction.getTextContent();
                    break;
                case "isMainDriver":
                    // Only "true" in any letter case sets the flag; any other text leaves it
                    // false.
                    driver.isMainDriver = Boolean.parseBoolean(instruction.getTextContent());
                    break;
                case "status":
                    driver.status = instruction.getTextContent();
                    break;
                case "loginName":
                    driver.memberID = instruction.getTextContent();
                    break;
                case "DBEntityMember":
                    driver.member = parseEntityMember(instruction);
                    break;
                case "id":
                    driver.driverId = Integer.parseInt(instruction.getTextContent());
                    break;
            }
        }

        return driver;
    }

    /**
     * Fills a member from its direct children, reading startDate as seconds since the epoch and
     * passing a DBEntityMemberType child to parseEntityMemberType.
     */
    public static EntityMember parseEntityMember(Element memberElement) {
        EntityMember member = new EntityMember();

        NodeList memberNodes = memberElement.getChildNodes();
        for (int i = 0; i < memberNodes.getLength(); i++) {

            Element instruction = (Element) memberNodes.item(i);

            switch (instruction.getTagName()) {
                case "mainName":
                    member.mainName = instruction.getTextContent();
                    break;
                case "startDate":
                    member.startDate = new Date(Long.parseLong(instruction.getTextContent()) * 1000);
                    break;
                case "status":
                    member.status = instruction.getTextContent();
                    break;
                case "DBEntityMemberType":
                    member.memberType = parseEntityMemberType(instruction);
                    break;
            }
        }

        return member;
    }

    /**
     * Maps name to typeName and descr to typeDescription, and ignores other children.
     */
    public static EntityMemberType parseEntityMemberType(Element memberTypeElement) {

        EntityMemberType memberType = new EntityMemberType();

        NodeList memberTypeNode = memberTypeElement.getChildNodes();
        for (int i = 0; i < memberTypeNode.getLength(); i++) {

            Element instruction = (Element) memberTypeNode.item(i);

            switch (instruction.getTagName()) {
                case "name":
                    memberType.typeName = instruction.getTextContent();
                    break;
                case "descr":
                    memberType.typeDescription = instruction.getTextContent();
                    break;
            }
        }

        return memberType;
    }
}
