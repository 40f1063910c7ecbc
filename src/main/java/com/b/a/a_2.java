/*
 * Converts Date values to and from a string form. Output always uses the US-locale format a. Input
 * is tried against the local-locale format b, then the US one, then com.b.a.b.a.a.a_2.a, so a date
 * written here in any default locale still reads back. Both formats are used only while holding
 * the lock on b, since DateFormat instances aren't thread-safe.
 */
package com.b.a;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class a_2 implements k, t<Date> {
    private final DateFormat a;
    private final DateFormat b;

    a_2() {
        this(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
                DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
    }

    a_2(String datePattern) {
        this(new SimpleDateFormat(datePattern, Locale.US),  new SimpleDateFormat(datePattern));
    }

    public a_2(int dateStyle, int timeStyle) {
        this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US),
                DateFormat.getDateTimeInstance(dateStyle, timeStyle));
    }

    a_2(DateFormat enUsFormat, DateFormat localFormat) {
        this.a = enUsFormat;
        this.b = localFormat;
    }

    public l a(Date src, Type typeOfSrc, s context) {
        // Locks on b rather than a because the parse side locks on b too, so one lock covers both
        // formats.
        synchronized (b) {
            String dateFormatAsString = a.format(src);
            return new r(dateFormatAsString);
        }
    }

    @Override
    public Object b(l json, Type typeOfT, j context) throws p {

        return a(json, typeOfT, context);
    }

    public Date a(l json, Type typeOfT, j context) throws p {
        if (!(json instanceof r)) {
            throw new p("The date should be a string value");
        }
        // The parsed Date is converted to the requested type with the same milliseconds; for
        // Timestamp.class, for example, the result is new Timestamp(date.getTime()). Any other
        // type throws IllegalArgumentException.
        Date date = a(json);
        if (typeOfT == Date.class) {
            return date;
        } else if (typeOfT == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (typeOfT == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else {
            throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
        }
    }

    private Date a(l json) {
        synchronized (b) {
            try {
                return b.parse(json.c());
            } catch (ParseException ignored) {
            }
            try {
                return a.parse(json.c());
            } catch (ParseException ignored) {
            }
            // Only this last attempt's failure surfaces, wrapped in u along with the original
            // text.
            try {
                return com.b.a.b.a.a.a_2.a(json.c(), new ParsePosition(0));
            } catch (ParseException e) {
                throw new u(json.c(), e);
            }
        }
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(a_2.class.getSimpleName());
        sb.append('(').append(b.getClass().getSimpleName()).append(')');
        return sb.toString();
    }
}
