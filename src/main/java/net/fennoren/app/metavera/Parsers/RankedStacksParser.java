/*
 * Builds RankedStack records from every DBRankedStacks element and reports them through the
 * completion handler in the shape set by mode. parseRankedStack reads each child element by tag:
 * text and numbers directly, timestamps as seconds converted to Dates, nested DBTimeSlot elements
 * through TimeSlotParser.parseTimeSlot, and a nested DBEntityStack through
 * EntityStackParser.parseEntityStack.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.ArrayList;
import java.util.Date;

import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RankedStacksParser extends Parser {
    public RankedStacksParser(Return completionHandler) {
        super(completionHandler);
    }

    @Override
    protected void parseElement(Node document) {
        Element element = (Element)document;

        NodeList rankedStackElements = element.getElementsByTagName("DBRankedStacks");
        ArrayList<RankedStack> rankedStacks = new ArrayList<>();
        for (int i = 0; i < rankedStackElements.getLength(); i ++) {
            Element rankedStackElement = (Element) rankedStackElements.item(i);
            RankedStack rankedStack = parseRankedStack(rankedStackElement);
            rankedStacks.add(rankedStack);
        }

        switch (mode) {
            case DICTIONARY:
                this.completion.onReturn(null);
                break;
            case ARRAY:
                this.completion.onReturn(rankedStacks);
                break;
            // OBJECT mode reports the first stack, or null when none were found.
            default: {
                RankedStack first = null;

                if (rankedStacks.size() > 0) {
                    first = rankedStacks.get(0);
                }
                this.completion.onReturn(first);
            }
        }


    }

    // MARK: Parsers
    public static RankedStack parseRankedStack(Element element) {
        RankedStack rankedStack = new RankedStack();

        // get all child nodes
        NodeList childs = element.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            // Each child node is cast to Element with no node-type check, so every child of a
            // ranked stack must be an element, with no whitespace text between them.
            Element child = (Element)childs.item(i);

            switch (child.getTagName()) {
                case "rank":
                    // The rank stays as text and is not parsed.
                    rankedStack.rank = child.getTextContent();
                    break;
                case "stackId":
                    rankedStack.stackId = Integer.parseInt(child.getTextContent());
                    break;
                case "distance":
                    rankedStack.distance = Double.parseDouble(child.getTextContent());
                    break;
                case "timeslots":
                    // Finds DBTimeSlot elements at any depth under timeslots; a later timeslots
                    // element replaces the list built by an earlier one.
                    NodeList timeChildren = child.getElementsByTagName("DBTimeSlot");

                    rankedStack.timeSlots = new ArrayList<>();
                    for (int j = 0; j < timeChildren.getLength(); j++) {
                        rankedStack.timeSlots.add(TimeSlotParser.parseTimeSlot((Element)timeChildren.item(j)));
                    }
                    break;
                case "flexMessage":
                    rankedStack.flexMessage = child.getTextContent();
                    break;
                case "bestStartStamp":
                    // Converts seconds since the epoch to milliseconds; 1000L makes the product a
                    // long, so 1700000000 becomes 1700000000000 without int overflow. The text
                    // itself must fit in an int.
                    rankedStack.bestStartDate =  new Date(Integer.parseInt(child.getTextContent()) * 1000L);
                    break;
                case "bestEndStamp":
                    rankedStack.bestEndDate = new Date(Integer.parseInt(child.getTextContent()) * 1000L);
                    break;
                case "DBEntityStack":
                    rankedStack.entityStack = EntityStackParser.parseEntityStack(child);
                    break;
            }
        }

        return rankedStack;
    }


}
