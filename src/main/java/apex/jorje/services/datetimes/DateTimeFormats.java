/*
 * Parses date, time and date-time text with composed java.time formatters, converting any parsed
 * offset or zone to UTC or GMT, and exposes three fixed patterns for printing. The time parser is
 * a base time with an optional 3-to-5 digit fraction, followed by an optional zone name and then
 * an optional numeric offset. The date-time parser joins the date parser and that time parser with
 * a 't' matched in either case.
 */
package apex.jorje.services.datetimes;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

public final class DateTimeFormats {
    /**
     * The print patterns write a literal lower-case 't' between date and time and a literal 'z'
     * after the milliseconds; neither comes from the value's own offset.
     */
    public static final DateTimeFormatter PRINT_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter PRINT_TIME =
            DateTimeFormatter.ofPattern("HH:mm:ss.SSS'z'");
    public static final DateTimeFormatter PRINT_DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd't'HH:mm:ss.SSS'z'");

    private static final ZoneId GMT = ZoneId.of("GMT");

    /**
     * Example: yyyy-MM-dd
     */
    private static final DateTimeFormatter DATE =
            new DateTimeFormatterBuilder().append(DateTimeFormatter.ofPattern("yyyy-MM-dd")).toFormatter();

    /**
     * Example: HH:mm:ss(\.SSS)?
     */
    private static final DateTimeFormatter BASE_TIME =
            new DateTimeFormatterBuilder()
                    .append(DateTimeFormatter.ofPattern("HH:mm:ss")) //Required
                    .appendOptional(
                            new DateTimeFormatterBuilder()
                                    .appendLiteral('.')
                                    .appendFraction(ChronoField.MILLI_OF_SECOND, 3, 5, false)
                                    .toFormatter()
                    ).toFormatter();

    /*
     * Time zone name, parsed case-insensitively.
     */
    private static final DateTimeFormatter TIME_NO_OFFSET =
            new DateTimeFormatterBuilder()
                    .parseCaseInsensitive().appendPattern("z").parseCaseSensitive()
                    .toFormatter();

    /*
     * Example: -0700
     */
    private static final DateTimeFormatter TIME_OFFSET =
            new DateTimeFormatterBuilder()
                    .append(DateTimeFormatter.ofPattern("Z"))
                    .toFormatter();

    /**
     * Example: HH:mm:ss(\.SSS)?(TZ)?(Z)?
     */
    private static final DateTimeFormatter TIME =
            new DateTimeFormatterBuilder()
                    .append(BASE_TIME)
                    .appendOptional(TIME_NO_OFFSET)
                    .appendOptional(TIME_OFFSET)
                    .toFormatter();

    /**
     * Example: (DATE)t(TIME)
     */
    private static final DateTimeFormatter DATE_TIME =
            new DateTimeFormatterBuilder()
                    .append(DATE)
                    .parseCaseInsensitive().appendLiteral('t').parseCaseSensitive()
                    .append(TIME)
                    .toFormatter();

    private DateTimeFormats() {
    }

    /**
     * Parses a date of the form yyyy-MM-dd.
     */
    public static LocalDate fromDate(String date) {
        // With the default smart resolver, a day from 29 to 31 beyond the month's end is moved to
        // the month's last day, while a day above 31 fails with DateTimeParseException.
        return DATE.parse(date, LocalDate::from);
    }

    /**
     * Parses a time; an offset is converted to the same instant in UTC, a time without offset is taken as UTC.
     */
    public static OffsetTime fromTime(String time) {
        // OffsetTime is tried first, so text carrying a numeric offset keeps it; otherwise the
        // result falls back to a LocalTime.
        TemporalAccessor parsed = TIME.parseBest(time, OffsetTime::from, LocalTime::from);
        if (parsed instanceof OffsetTime) {
            // The same instant is moved to UTC, e.g. 10:00:00-0700 becomes 17:00:00Z.
            return OffsetTime.from(parsed).withOffsetSameInstant(ZoneOffset.UTC);
        } else if (parsed instanceof LocalTime) {
            // With no offset parsed, the wall-clock time is kept unchanged and labelled UTC.
            return LocalTime.from(parsed).atOffset(ZoneOffset.UTC);
        }

        throw new DateTimeException("Can't parse " + time + " as OffsetTime");
    }

    /**
     * Parses a date-time and converts it to the same instant in GMT.
     */
    public static ZonedDateTime fromDateTime(final String dateTime) {
        // ZonedDateTime::from needs a zone or offset, so unlike fromTime a date-time without one
        // fails to parse. A -0700 offset at 20:00 becomes 03:00 GMT on the next day.
        return DATE_TIME.parse(dateTime, ZonedDateTime::from).withZoneSameInstant(GMT);
    }
}
