/*
 * Builds TimeSlot records from every DBTimeSlot element and reports them in the shape set by mode;
 * RankedStacksParser also uses parseTimeSlot for nested slots.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.ArrayList;
import java.util.Date;

import net.fennoren.app.metavera.Responses.TimeSlot;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TimeSlotParser extends Parser{
    public TimeSlotParser(Return completionHandler) {
        super(completionHandler);
    }

    @Override
    public void parseElement(Node document) {
        Element element = (Element)document;

        NodeList children = element.getElementsByTagName("DBTimeSlot");
        ArrayList<TimeSlot> timeSlots = new ArrayList<>();
        for (int i = 0; i < children.getLength(); i ++) {
            Element el = (Element) children.item(i);
            timeSlots.add(TimeSlotParser.parseTimeSlot(el));
        }

        switch (mode) {
            case DICTIONARY:
                this.completion.onReturn(null);
                break;
            case ARRAY:
                this.completion.onReturn(timeSlots);
                break;
            default:
                TimeSlot first = null;

                if (timeSlots.size() > 0) {
                    first = timeSlots.get(0);

                }
                this.completion.onReturn(first);
        }
    }



    // MARK: Parsers

    public static TimeSlot parseTimeSlot(Element element) {
        TimeSlot timeSlot = new TimeSlot();

        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Each child is cast to Element, so every child of a slot must be an element.
            Element child = (Element)nodes.item(i);

            switch (child.getTagName()) {
                case "time":
                    // Seconds are parsed as a long, then scaled to milliseconds for Date.
                    timeSlot.time =  new Date(Long.parseLong(child.getTextContent()) * 1000L);
                    break;
                case "available":
                    // Empty text marks the slot unavailable.
                    if (child.getTextContent().equals("")) {
                        timeSlot.available = false;
                    }
                    else {
                        int status = Integer.parseInt(child.getTextContent());
                        // Only 1 sets available; any other number leaves the field as it was, and
                        // non-numeric text throws.
                        if (status == 1) {
                            timeSlot.available = true;
                        }
                    }
                    break;
            }
        }

        return timeSlot;
    }


}
