/*
 * Turns the response node into a Boolean through the inherited parseBool and passes it straight to
 * the completion callback.
 */
package net.fennoren.app.metavera.Parsers;

import net.fennoren.app.metavera.Return;

import org.w3c.dom.Node;

public class BoolParser extends Parser {

    public BoolParser(Return completion) {
        super(completion);
    }

    protected void parseElement(Node document) {
        Boolean isContained = parseBool(document);

        this.completion.onReturn(isContained);
    }
}
