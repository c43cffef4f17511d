/*
 * Reports the root element's text as an Integer; any text that is not a plain decimal integer ends
 * in onError.
 */
package net.fennoren.app.metavera.Parsers;

import net.fennoren.app.metavera.Return;

import org.w3c.dom.Node;

public class IntegerParser extends Parser {
    public IntegerParser(Return completionHandler) {
        super(completionHandler);
    }

    @Override
    protected void parseElement(Node document) {
        Integer value = Parser.parseInteger(document);
        completion.onReturn(value);
    }
}
