/*
 * Feeds XML replies to the metavera parsers and records what each one hands to its Return: a value
 * through onReturn or a MetaveraError through onError. The tests cover faults, the ARRAY and
 * OBJECT modes, unreadable replies, boolean text, timestamps, a combined reservations reply and
 * indented XML. Only the parse() helper re-encodes the reply the way it arrives over the network.
 * The other tests pass ASCII-only XML straight in, where the encoding makes no difference.
 */
package net.fennoren.app.metavera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import net.fennoren.app.metavera.Parsers.BoolParser;
import net.fennoren.app.metavera.Parsers.CurrentAndFutureReservationsParser;
import net.fennoren.app.metavera.Parsers.EntityMessageParser;
import net.fennoren.app.metavera.Parsers.EntityVehicleTypeParser;
import net.fennoren.app.metavera.Parsers.ParserMode;
import net.fennoren.app.metavera.Parsers.PositionParser;
import net.fennoren.app.metavera.Parsers.RankedStacksParser;
import net.fennoren.app.metavera.Responses.CurrentAndFutureReservations;
import net.fennoren.app.metavera.Responses.EntityMessage;
import net.fennoren.app.metavera.Responses.EntityVehicleType;
import net.fennoren.app.metavera.Responses.Position;
import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Responses.StatusWithCode;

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

    /**
     * Two messages in document order, which lets the mode test tell the whole list from its first
     * item.
     */
    private static final String MESSAGES = "<response><DBEntityMessage><messageId>1</messageId><descr>Primo</descr></DBEntityMessage>"
            + "<DBEntityMessage><messageId>2</messageId><descr>Secondo</descr></DBEntityMessage></response>";

    /**
     * Keeps the last value and the last error it receives. A test expects exactly one of the two
     * to be set.
     */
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
        // The mode is set before parsing, since it decides the shape of what onReturn receives.
        parser.mode = mode;
        // Volley hands the UTF-8 bytes over read as ISO-8859-1.
        parser.parseDocument(new String(xml.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        return recorder;
    }

    @Test
    public void aFaultReachesOnErrorWithItsCodeAndMessageAndNothingIsParsed() {
        // The accented text passes through the ISO-8859-1 re-read in parse(). Matching it exactly
        // shows the parser turns it back into UTF-8.
        Recorder recorder = parse(ParserMode.ARRAY, "<fault><member><name>code</name><value>409</value></member>"
                + "<member><name>message</name><value>Auto già prenotata</value></member></fault>");

        assertNull(recorder.returned);
        // The fault's "code" member arrives as an Integer and its "message" member as text, taken
        // from the name/value pairs.
        assertEquals(Integer.valueOf(409), recorder.error.code);
        assertEquals("Auto già prenotata", recorder.error.message);
    }

    @Test
    public void theModeChoosesTheListOrItsFirstItem() {
        // ARRAY hands over every element in document order, while OBJECT hands over only the
        // first.
        List<?> all = (List<?>) parse(ParserMode.ARRAY, MESSAGES).returned;
        EntityMessage first = (EntityMessage) parse(ParserMode.OBJECT, MESSAGES).returned;

        assertEquals(2, all.size());
        assertEquals("Secondo", ((EntityMessage) all.get(1)).descr);
        assertEquals("Primo", first.descr);
    }

    @Test
    public void aReplyThatCannotBeReadEndsInOnError() {
        // An empty response, an element holding only whitespace and text that is not XML are all
        // read in OBJECT mode, and each must end in onError with nothing returned.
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
        // Only the text "1" reads as true, so "true" gives FALSE rather than an error.
        new BoolParser(yes).parseDocument("<response>1</response>");
        new BoolParser(no).parseDocument("<response>true</response>");

        assertEquals(Boolean.TRUE, yes.returned);
        assertEquals(Boolean.FALSE, no.returned);
    }

    @Test
    public void eachTextAndStampKeepsItsOwnField() {
        EntityMessage message = (EntityMessage) parse(ParserMode.OBJECT, "<response><DBEntityMessage>"
                + "<mobileText>Breve</mobileText><linkText>Apri</linkText></DBEntityMessage></response>").returned;
        Recorder stacks = new Recorder();
        new RankedStacksParser(stacks).parseDocument("<response><DBRankedStacks>"
                + "<bestStartStamp>1500000000</bestStartStamp><bestEndStamp>1500003600</bestEndStamp></DBRankedStacks></response>");
        RankedStack stack = (RankedStack) stacks.returned;

        assertEquals("Breve", message.mobileText);
        assertEquals("Apri", message.linkText);
        // Stamps are read as seconds and stored as milliseconds, so 1500000000 becomes
        // 1500000000000. The two stamps stay 3600 seconds apart.
        assertEquals(1500000000000L, stack.bestStartDate.getTime());
        assertEquals(1500003600000L, stack.bestEndDate.getTime());
    }

    @Test
    public void theReservationsOfACombinedReplyAreRead() {
        Recorder recorder = new Recorder();
        new CurrentAndFutureReservationsParser(recorder).parseDocument("<response><WSDriversIntrestingThings>"
                + "<WSGetCurrentAndFutureReservationsResult><DBEntityReservation><id>7</id></DBEntityReservation>"
                + "<futureReservations><DBEntityReservation><id>8</id></DBEntityReservation></futureReservations>"
                + "</WSGetCurrentAndFutureReservationsResult><driverMessages></driverMessages></WSDriversIntrestingThings></response>");
        CurrentAndFutureReservations reservations = (CurrentAndFutureReservations) recorder.returned;

        // The reservation directly inside the result becomes the current one. Those under
        // futureReservations fill the list, and the empty driverMessages element does not stop the
        // read.
        assertEquals(Integer.valueOf(7), reservations.currentReservation.reservationId);
        assertEquals(Integer.valueOf(8), reservations.futureReservations.get(0).reservationId);
    }

    @Test
    public void indentedRepliesAreRead() {
        Recorder type = new Recorder();
        Recorder status = new Recorder();
        Recorder position = new Recorder();
        // The whitespace between elements must be skipped. Each reply maps its own tag names to
        // its fields, such as descr to desc and localeName to positionName.
        new EntityVehicleTypeParser(type).parseDocument("<response>\n <DBEntityVehicleType>\n  <id>3</id>\n  <descr>City</descr>\n </DBEntityVehicleType>\n</response>");
        new StatusWithCodeParser((Return) status).parseDocument("<response>\n <WSStatusWithMessage>\n  <status>1</status>\n  <code>OK</code>\n </WSStatusWithMessage>\n</response>");
        new PositionParser(position).parseDocument("<response>\n <WSLocale>\n  <latitude>45.5</latitude>\n  <localeName>Centro</localeName>\n </WSLocale>\n</response>");

        assertEquals("City", ((EntityVehicleType) type.returned).desc);
        // The status "1" becomes TRUE, the same rule as in BoolParser.
        assertEquals(Boolean.TRUE, ((StatusWithCode) status.returned).status);
        assertEquals("Centro", ((Position) position.returned).positionName);
    }
}
