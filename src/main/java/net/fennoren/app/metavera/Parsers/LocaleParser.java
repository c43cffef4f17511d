/*
 * Reports the root element's text as a Locale through the completion handler.
 */
package net.fennoren.app.metavera.Parsers;

import java.util.Locale;

import net.fennoren.app.metavera.Return;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LocaleParser extends Parser {
    public LocaleParser(Return completionHandler) {
        super(completionHandler);
    }

    @Override
    protected void parseElement(Node document) {
        Element element = (Element) document;
        Locale locale = LocaleParser.parseLocale(element);
        completion.onReturn(locale);
    }



    // MARK: Parsers

    public static Locale parseLocale(Element element) {
        // The whole text becomes the language, which Locale lowercases, so "EN" gives "en"; no
        // country or variant is split off.
        Locale l = new Locale(element.getTextContent());

        return l;
    }


}
