package net.fennoren.app.metavera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import net.fennoren.app.metavera.Parsers.BoolParser;
import net.fennoren.app.metavera.Parsers.EntityMessageParser;
import net.fennoren.app.metavera.Parsers.ParserMode;
import net.fennoren.app.metavera.Responses.EntityMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * How the parsers hand a reply on: faults, modes, failures and the reply's encoding.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    private static final String MESSAGES = "<response><DBEntityMessage><messageId>1</messageId><descr>Primo</descr></DBEntityMessage>"
            + "<DBEntityMessage><messageId>2</messageId><descr>Secondo</descr></DBEntityMessage></response>";

    private static class Recorder extends Return<Object> {
        Object returned;
        MetaveraError error;

        @Override
        public void onReturn(Object returnObject) {
            returned = returnObject;
        }

        @Override
        public void onError(MetaveraError error) {
            this.error = error;
        }
    }

    private static Recorder parse(ParserMode mode, String xml) {
        Recorder recorder = new Recorder();
        EntityMessageParser parser = new EntityMessageParser(recorder);
        parser.mode = mode;
        // Volley hands the UTF-8 bytes over read as ISO-8859-1.
        parser.parseDocument(new String(xml.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        return recorder;
    }

    @Test
    public void aFaultReachesOnErrorWithItsCodeAndMessageAndNothingIsParsed() {
        Recorder recorder = parse(ParserMode.ARRAY, "<fault><member><name>code</name><value>409</value></member>"
                + "<member><name>message</name><value>Auto già prenotata</value></member></fault>");

        assertNull(recorder.returned);
        assertEquals(Integer.valueOf(409), recorder.error.code);
        assertEquals("Auto già prenotata", recorder.error.message);
    }

    @Test
    public void theModeChoosesTheListOrItsFirstItem() {
        List<?> all = (List<?>) parse(ParserMode.ARRAY, MESSAGES).returned;
        EntityMessage first = (EntityMessage) parse(ParserMode.OBJECT, MESSAGES).returned;

        assertEquals(2, all.size());
        assertEquals("Secondo", ((EntityMessage) all.get(1)).descr);
        assertEquals("Primo", first.descr);
    }

    @Test
    public void aReplyThatCannotBeReadEndsInOnError() {
        String[] broken = {"<response></response>", "<response><DBEntityMessage> </DBEntityMessage></response>", "non xml"};
        for (String reply : broken) {
            Recorder recorder = parse(ParserMode.OBJECT, reply);
            assertNull(recorder.returned);
            assertNotNull(recorder.error);
        }
    }

    @Test
    public void onlyOneIsTrue() {
        Recorder yes = new Recorder();
        Recorder no = new Recorder();
        new BoolParser(yes).parseDocument("<response>1</response>");
        new BoolParser(no).parseDocument("<response>true</response>");

        assertEquals(Boolean.TRUE, yes.returned);
        assertEquals(Boolean.FALSE, no.returned);
    }
}
