/*
 * Checks the parsers and print formats of DateTimeFormats against sample literals. Good texts are
 * compared with java.time values built by hand, and bad ones go through assertRejected, which
 * expects a DateTimeParseException. Offsets are folded into UTC or GMT, and fractional seconds
 * come back at millisecond precision.
 */
package apex.jorje.services.datetimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.time.LocalDate;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.function.Function;

import org.junit.Test;

/**
 * The literal forms the lexer accepts for dates, times and date-times.
 */
public class DateTimeFormatsTest {

    @Test
    public void datesNeedTwoDigitFieldsAndAValidMonth() {
        assertEquals(LocalDate.of(2020, 1, 5), DateTimeFormats.fromDate("2020-01-05"));
        // A one-digit month and month 13 must both throw rather than be padded or rolled over.
        assertRejected(DateTimeFormats::fromDate, "2020-1-05", "2020-13-01");
    }

    @Test
    public void timesAreConvertedToUtc() {
        assertEquals(OffsetTime.of(10, 0, 0, 0, ZoneOffset.UTC), DateTimeFormats.fromTime("10:00:00"));
        // The offset -0700 is undone by adding seven hours, so 10:00 local becomes 17:00 UTC.
        assertEquals(OffsetTime.of(17, 0, 0, 0, ZoneOffset.UTC), DateTimeFormats.fromTime("10:00:00-0700"));
        // Five fractional digits are read, but only the first three survive: .12345 gives
        // 123,000,000 nanoseconds.
        assertEquals(OffsetTime.of(10, 0, 0, 123_000_000, ZoneOffset.UTC), DateTimeFormats.fromTime("10:00:00.12345"));
        // Seconds are required, and a single fractional digit is refused even though five are
        // accepted.
        assertRejected(DateTimeFormats::fromTime, "10:00", "10:00:00.5");
    }

    @Test
    public void dateTimesNeedAZoneAndAreNormalisedToGmt() {
        assertEquals(DateTimeFormats.fromDateTime("2020-01-01T17:00:00Z"),
                DateTimeFormats.fromDateTime("2020-01-01T10:00:00-0700"));
        // A date-time needs both a zone and the 'T' separator; the missing zone and the blank
        // separator each throw.
        assertRejected(DateTimeFormats::fromDateTime, "2020-01-01T10:00:00", "2020-01-01 10:00:00Z");
    }

    /** The print formats write a lower-case 't' and 'z'; parsing must read them back. */
    @Test
    public void printedLiteralsParseBack() {
        // 6,000,000 nanoseconds is exactly 6 ms, which fits millisecond precision, so the value
        // compares equal after printing and parsing.
        OffsetTime time = OffsetTime.of(3, 4, 5, 6_000_000, ZoneOffset.UTC);
        ZonedDateTime dateTime = ZonedDateTime.of(LocalDate.of(2020, 1, 2), time.toLocalTime(), ZoneId.of("GMT"));
        assertEquals(time, DateTimeFormats.fromTime(DateTimeFormats.PRINT_TIME.format(time)));
        assertEquals(dateTime, DateTimeFormats.fromDateTime(DateTimeFormats.PRINT_DATE_TIME.format(dateTime)));
    }

    private static void assertRejected(Function<String, ?> parser, String... texts) {
        for (String text : texts) {
            try {
                // fail sits inside the try, but its AssertionError is not caught by the
                // DateTimeParseException handler, so an accepted text still fails the test.
                parser.apply(text);
                fail("accepted " + text);
            } catch (DateTimeParseException expected) {
                // rejected as it should be
            }
        }
    }
}
