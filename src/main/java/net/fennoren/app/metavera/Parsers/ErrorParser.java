/*
 * Parser whose parseElement does nothing, so only fault documents produce a callback; parseError
 * just logs a network error at debug level.
 */
package net.fennoren.app.metavera.Parsers;

import android.util.Log;

import com.android.volley.VolleyError;

import net.fennoren.app.metavera.Return;

import org.w3c.dom.Node;

public class ErrorParser extends Parser {
    public ErrorParser(Return completionHandler) {
        super(completionHandler);
    }

    @Override
    protected void parseElement(Node document) {
    }

    public void parseError(VolleyError volleyError) {
        Log.d("parseError", volleyError.toString());
    }
}
