/*
 * Turns DBEntityMessage elements into EntityMessage objects along two paths. One handles a whole
 * response and delivers through the completion callback; the static parseEntityMessages handles a
 * driverMessages element nested inside another result. Both search descendants with
 * getElementsByTagName and fill each message with parseEntityMessage, which copies the text fields
 * and converts the checkbox flag and the two numeric fields.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.ArrayList;

import net.fennoren.app.metavera.Responses.EntityMessage;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityMessageParser extends Parser {

    public EntityMessageParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {

        ArrayList<EntityMessage> messages = new ArrayList<EntityMessage>();

        NodeList allMessageNodes = ((Element) document).getElementsByTagName("DBEntityMessage");

        for (int temp = 0; temp < allMessageNodes.getLength(); temp++) {

            EntityMessage message = null;

            Node messageNode = allMessageNodes.item(temp);

            message = parseEntityMessage((Element) messageNode);
            messages.add(message);

        }

        // ARRAY reports the list, and every other mode, DICTIONARY included, reports the first
        // message. At least one DBEntityMessage is therefore required, since get(0) throws
        // IndexOutOfBoundsException on an empty list.
        switch (this.mode) {
            case ARRAY:
                this.completion.onReturn(messages);
                break;
            default:
                this.completion.onReturn(messages.get(0));
        }
    }

    /**
     * Does the same descendant search as parseElement but returns the list to the caller; an
     * element with no messages gives an empty list.
     */
    public static ArrayList<EntityMessage> parseEntityMessages(Element element) {

        ArrayList<EntityMessage> messages = new ArrayList<>();

        NodeList allMessageNodes = element.getElementsByTagName("DBEntityMessage");

        for (int temp = 0; temp < allMessageNodes.getLength(); temp++) {

            EntityMessage message = null;

            Node messageNode = allMessageNodes.item(temp);
            message = parseEntityMessage((Element) messageNode);
            messages.add(message);
        }

        return messages;
    }

    /**
     * Fills one EntityMessage from the direct children of messageElement, skipping unknown tags.
     */
    public static EntityMessage parseEntityMessage(Element messageElement) {

        EntityMessage message = new EntityMessage();

        NodeList messageNodes = messageElement.getChildNodes();

        for (int i = 0; i < messageNodes.getLength(); i++) {

            Element instruction = (Element) messageNodes.item(i);

            switch (instruction.getTagName()) {
                case "descr":
                    message.descr = instruction.getTextContent();
                    break;
                case "text":
                    message.text = instruction.getTextContent();
                    break;
                case "mobileText":
                    message.mobileText = instruction.getTextContent();
                    break;
                case "linkText":
                    message.linkText = instruction.getTextContent();
                    break;
                case "requireCheckbox":
                    // Only empty text clears the flag; any other text, including "0", sets it.
                    if ("".equals(instruction.getTextContent())) {
                        message.requireCheckbox = false;
                    } else {
                        message.requireCheckbox = true;
                    }
                    break;
                case "priorityPk":
                    // priorityPk and messageId must be integer text, or Integer.parseInt throws
                    // NumberFormatException.
                    message.priorityPk = Integer.parseInt(instruction.getTextContent());
                    break;
                case "priority":
                    message.priority = instruction.getTextContent();
                    break;
                case "messageId":
                    message.messageId = Integer.parseInt(instruction.getTextContent());
                    break;
            }
        }

        return message;
    }
}
