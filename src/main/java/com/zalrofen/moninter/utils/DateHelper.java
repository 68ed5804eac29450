/*
 * Formats Date values into fixed French-locale patterns and parses strings in several wire,
 * storage and display patterns back into Dates. Each formatter or parser builds a new
 * SimpleDateFormat on every call, so no formatter instance is shared between calls or threads.
 * Parse methods return null for empty input and print the stack trace and return null when the
 * text does not match. The comparison helpers measure absolute millisecond differences between two
 * Dates, and the sync checks build on them. The calendar helpers take epoch milliseconds, wrap
 * them in a Google API client DateTime and read month, year or month length from a Calendar.
 */
package com.zalrofen.moninter.utils;

import android.text.TextUtils;
import android.text.format.Time;

import com.google.api.client.util.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateHelper {

    public static final int DAY_IN_MILLIS = 24 * 60 * 60 * 1000; // 86400000 milliseconds

    /**
     * Returns null for a null date; otherwise the text is French, for example a date in March
     * comes out with the month written as "mars".
     */
    public static String toString(Date date) {
        String s = null;
        if (date != null) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            if (year != 0 || month != 0 || day != 0) {
                // Rebuilding the Date from year, month and day alone sets the time to midnight in
                // the default zone before formatting.
                Date dt = new Date(new GregorianCalendar(year, month, day).getTimeInMillis());

                if (day > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE);
                    s = sdf.format(dt);
                } else if (month > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.FRANCE);
                    s = sdf.format(dt);
                } else {
                    s = year + "";
                }
            }
        }
        return s;
    }

    public static String getDefaultFormat(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    public static String getActionBarFormat(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    public static String getNumericFormat(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    /**
     * Same as getNumericFormat but with a two-digit year, so only the last two digits of the year
     * appear.
     */
    public static String getNumericLightFormat(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    public static String getDataBaseFormat(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            // Includes seconds and is the exact inverse of parseDataBaseFormat, so a stored value
            // survives a round trip to the second.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    public static String getSimpleDateFormat(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    public static String getHours(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    /**
     * Returns only the 24-hour hour, zero-padded; getMinutesV2 returns the zero-padded minutes,
     * and together they split what getHours returns as "HH:mm".
     */
    public static String getHoursV2(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    public static String getMinutesV2(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("mm", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    // Parse string sous la forme "dd/MM/yyyy"
    public static Date parseHomeImageFormat(String myDate) {
        Date date = null;
        // TextUtils.isEmpty treats both null and "" as empty, so either gives null without
        // attempting a parse.
        if (!TextUtils.isEmpty(myDate)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                date = sdf.parse(myDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    // Parse string sous la forme "dd-MM-yyyy"
    public static Date parseRazDateFormat(String myDate) {
        Date date = null;
        // Dashes are turned into slashes so the same "dd/MM/yyyy" pattern can be reused, e.g.
        // "07-03-yyyy" becomes "07/03/yyyy".
        String s = myDate.replace("-", "/");
        if (!TextUtils.isEmpty(s)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                date = sdf.parse(s);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static Date parseDataBaseFormat(String myDate) {
        Date date = null;
        if (!TextUtils.isEmpty(myDate)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",
                                                            Locale.FRANCE);
                date = sdf.parse(myDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static Date parseCatalogFormat(String myDate) {
        Date date = null;
        // The string "0" is treated like an empty value and returns null rather than being handed
        // to the parser.
        if (!TextUtils.isEmpty(myDate) && !myDate.equals("0")) {
            try {
                // Matches text such as yyyyMMdd followed by a literal T and HHmmss;
                // getCatalogFormat writes the same pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.FRANCE);
                date = sdf.parse(myDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static String getCatalogFormat(Date myDate) {
        String s = null;
        if (myDate == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.FRANCE);
            s = sdf.format(myDate);
        }
        return s;
    }

    public static Date parseSyncFormat(String date) {
        Date date_ = null;
        if (!TextUtils.isEmpty(date)) {
            try {
                // Fourteen digits with no separators, year first; getSyncFormat produces the same
                // layout.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
                date_ = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date_;
    }

    public static String getSyncFormat(Date date) {
        String s = null;
        if (date == null) {
            s = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
            s = sdf.format(date);
        }
        return s;
    }

    /**
     * The difference is taken as an absolute value, so argument order does not matter, and toDays
     * truncates, e.g. 47 hours apart gives 1.
     */
    public static long daysBetween(Date startDate, Date endDate) {
        long difference = (startDate.getTime() - endDate.getTime());
        long differenceDates = Math.abs(difference);
        return TimeUnit.MILLISECONDS.toDays(differenceDates);
    }

    public static long minuteBetween(Date startDate, Date endDate) {
        long difference = (startDate.getTime() - endDate.getTime());
        long differenceDates = Math.abs(difference);
        // Truncates to whole minutes, e.g. 89 seconds apart gives 1.
        return TimeUnit.MILLISECONDS.toMinutes(differenceDates);
    }

    public static boolean needUpdate(Date lastSync) {
        Calendar now = Calendar.getInstance();
        Calendar sync = Calendar.getInstance();

        Date todayDate = now.getTime();
        sync.setTime(lastSync);

        // True when at least 24 hours have passed, or when less than 24 hours have passed but
        // today's day-of-month is larger than the sync's, e.g. last sync on the 10th at 23:00 and
        // now the 11th at 08:00 gives 0 days but 11 > 10, so an update is due.
        return daysBetween(lastSync, todayDate) >= 1
                || daysBetween(lastSync, todayDate) == 0 && now.get(
                Calendar.DAY_OF_MONTH) > sync.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean needUpdateHalfHour(Date lastSync) {
        Calendar now = Calendar.getInstance();
        Calendar sync = Calendar.getInstance();

        Date todayDate = now.getTime();
        sync.setTime(lastSync);

        // True once 30 or more minutes separate lastSync from now, in either direction.
        return minuteBetween(lastSync, todayDate) >= 30;
    }

    public static String formatCurrentDateWithDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);


        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.FRANCE);


        // The weekday name comes from the French locale, so a Monday the 5th of March gives "lundi
        // 05 mars".
        String day = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE);
        String dayOfTheWeek = sdf.format(date);
        return day + " " + dayOfTheWeek;
    }

    public static String formatCurrentDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String day = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE);
        return day;
    }

    // *********************** FOR CALENDAR **********************

    public static String getFrenchMonth(long when) {
        DateTime date = new DateTime(when);

        Calendar otherCal = Calendar.getInstance();
        // The month is read in GMT, so an instant near midnight at the turn of a month can map to
        // a different month than the device's local calendar shows.
        otherCal.setTimeZone(TimeZone.getTimeZone("GMT"));
        otherCal.setTimeInMillis(date.getValue());

        int myMonth = otherCal.get(Calendar.MONTH);

        String frenchMonth = "";

        // Calendar.MONTH is zero-based, so case 0 is January and case 11 is December; any other
        // value leaves the empty string.
        switch (myMonth) {

            case 0:
                frenchMonth = "janvier";
                break;
            case 1:
                frenchMonth = "février";
                break;
            case 2:
                frenchMonth = "mars";
                break;
            case 3:
                frenchMonth = "avril";
                break;
            case 4:
                frenchMonth = "mai";
                break;
            case 5:
                frenchMonth = "juin";
                break;
            case 6:
                frenchMonth = "juillet";
                break;
            case 7:
                frenchMonth = "août";
                break;
            case 8:
                frenchMonth = "septembre";
                break;
            case 9:
                frenchMonth = "octobre";
                break;
            case 10:
                frenchMonth = "novembre";
                break;
            case 11:
                frenchMonth = "décembre";
                break;
        }
        return frenchMonth;
    }

    public static String getYear(long when) {
        // Time.set takes epoch milliseconds and the year is read in the default time zone.
        Time time = new Time();
        time.set(when);

        return time.year + "";
    }

    public static int getAge(String date) {

        GregorianCalendar cal = new GregorianCalendar();
        GregorianCalendar now = new GregorianCalendar();
        // Unlike the other parsers, this one uses the default locale.
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");

        try {
            Date nouvelleDate = sdf2.parse(date);
            // If parsing fails, cal keeps the current date, so the computed age is 0.
            cal.setTime(nouvelleDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int y,
                m,
                d,
                a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);

        // Subtracts years first and then removes one when the birthday has not yet come this year,
        // e.g. born 15/06 with today 10/06 gives the year difference minus one.
        a = now.get(Calendar.YEAR) - y;
        // Birthday not yet reached this year
        if (now.get(Calendar.MONTH) < m || (now.get(Calendar.MONTH) == m && now.get(
                Calendar.DAY_OF_MONTH) < d))
            --a;
        return a;
    }


    public static String getduJourAuJour(long when) {
        DateTime date = new DateTime(when);

        // Builds a French month-range label, e.g. for a February with 29 days it returns "du 01 au
        // 29".
        return "du 01 au " + getLastDayOfMonth(date);
    }

    public static String getLastDayOfMonth(long when) {
        DateTime date = new DateTime(when);

        return getLastDayOfMonth(date) + "";
    }

    private static int getLastDayOfMonth(DateTime date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getValue());
        // getActualMaximum gives the real length of that month in the default zone, so February
        // yields 28 or 29 depending on the year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static Date parseWSFormat(String myDate) {
        Date date = null;
        if (!TextUtils.isEmpty(myDate)) {
            try {
                // Expects ISO-like text such as "yyyy-MM-ddTHH:mm:ss"; any offset or fraction
                // after the seconds is not part of the pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                                                            Locale.FRANCE);
                date = sdf.parse(myDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static Date parseHeaderFormat(String myDate) {
        Date date = null;
        if (!TextUtils.isEmpty(myDate)) {
            try {
                // Day and month abbreviations are matched against French names because of
                // Locale.FRANCE.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss",
                                                            Locale.FRANCE);
                date = sdf.parse(myDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static String parseWSFormatShort(String myDate) {
        String s = null;
        if (!TextUtils.isEmpty(myDate)) {

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            try {
                // Reorders "dd/MM/yyyy" into "yyyy-MM-dd", so "07/03/yyyy" becomes "yyyy-03-07";
                // unparseable text returns null.
                Date newDate = format.parse(myDate);
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                String date = format1.format(newDate);
                s = date.toString();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public static Date parseFidRazFormat(String myDate) {
        Date date = null;
        if (!TextUtils.isEmpty(myDate)) {
            try {
                // Reads the date-only "yyyy-MM-dd" form, giving midnight in the default zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                date = sdf.parse(myDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

}
