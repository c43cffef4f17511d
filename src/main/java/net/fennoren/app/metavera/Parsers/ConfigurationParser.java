/*
 * Reads WSGetConfigurationResult elements into Configuration objects and delivers them through the
 * completion callback according to the inherited mode. parseConfiguration converts each child's
 * text to its field type: a time zone, an interval in seconds, strings, an int limit, a flag and a
 * locale. DriversIntrestingThingsParser calls it directly on a nested element.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import net.fennoren.app.metavera.Responses.Configuration;
import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigurationParser extends Parser {

    public ConfigurationParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {

        NodeList items = ((Element) document).getElementsByTagName("WSGetConfigurationResult");

        ArrayList<Configuration> configurations = new ArrayList<Configuration>();

        for (int temp = 0; temp < items.getLength(); temp++) {

            Configuration configuration = null;

            Node node = items.item(temp);

            configuration = parseConfiguration((Element) node);
            configurations.add(configuration);
        }

        // DICTIONARY yields null, ARRAY yields the list, and any other mode yields the first
        // configuration, or null if none was found.
        switch (this.mode) {
            case DICTIONARY:
                this.completion.onReturn(null);
                break;
            case ARRAY:
                this.completion.onReturn(configurations);
                break;
            default:

                Configuration configuration = null;

                if(configurations.size() > 0) {
                    configuration = configurations.get(0);
                }

                this.completion.onReturn(configuration);
        }
    }

    public static Configuration parseConfiguration(Element element) {

        Configuration config = new Configuration();

        NodeList nodes = element.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {

            Element instruction = (Element) nodes.item(i);

            switch (instruction.getTagName()) {
                case "timeZone":
                    // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise
                    // instead of failing.
                    config.timezone = TimeZone.getTimeZone(instruction.getTextContent());
                    break;
                // A value of 15 becomes 900.0, and parseFloat throws NumberFormatException on
                // empty or non-numeric text.
                case "tripTimeResolution":
                    // minutes to seconds
                    config.timeinterval = Float.parseFloat(instruction.getTextContent()) * 60;
                    break;
                case "driverName":
                    config.driverName = instruction.getTextContent();
                    break;
                case "otherAccountType":
                    config.otherAccountType = instruction.getTextContent();
                    break;
                case "maxReservationMemoLength":
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text,
                    // which aborts the whole parse.
                    config.maxReservationMemoLength = Integer.parseInt(instruction.getTextContent());
                    break;
                case "extraFieldIsJobCode":
                    // Boolean.parseBoolean gives true only for "true" in any letter case; every
                    // other text gives false.
                    config.extraFieldIsJobCode = Boolean.parseBoolean(instruction.getTextContent());
                    break;
                case "driverLanguageLocale":
                    // The text is taken as the locale's language part, with no country or variant.
                    config.language = new Locale(instruction.getTextContent());
                    break;
            }
        }

        return config;
    }
}
