/*
 * Reports the root element's full text content, with all descendant text joined together, through
 * the completion handler.
 */
package net.fennoren.app.metavera.Parsers;

import net.fennoren.app.metavera.Return;

import org.w3c.dom.Node;

public class StringParser extends Parser {
    public StringParser(Return completionHandler) {
        super(completionHandler);
    }

    @Override
    protected void parseElement(Node document) {
        String str = Parser.parseString(document);
        completion.onReturn(str);
    }

}
