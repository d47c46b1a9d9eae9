/*
 * Static helpers that parse and format date strings with caller-supplied patterns and locales,
 * returning null instead of throwing when the input does not match. They also map a parsed date to
 * a localized weekday name taken from the app's string resources.
 */
package de.milerex.apps.zix0e9.util;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil
{
    private static String TAG = "appTITAN:DateUtil";

    public static Date parseDate(String date, String inputFormat, Locale locale)
    {
        // A new SimpleDateFormat per call avoids sharing one instance, since that class is not
        // thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat(inputFormat, locale);
        Date parsedDate = null;
        try
        {
            parsedDate = formatter.parse(date);
        }
        catch(ParseException e) {}

        return parsedDate;
    }

    public static String formatDate(Date date, String format, Locale locale)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        // The formatter is built before the null check, so an invalid pattern still throws even
        // when the date is null.
        return date == null ? null : formatter.format(date);
    }

    public static String convertDate(String date, String inputFormat, String outputFormat, Locale locale)
    {
        Date parsedDate = parseDate(date, inputFormat, locale);
        // Example: converting with input pattern yyyy-MM-dd and output dd.MM.yyyy reorders the
        // fields; any parse failure yields null rather than a partial result.
        return parsedDate != null ? formatDate(parsedDate, outputFormat, locale) : null;
    }

    public static String getWeekdayName(String date, String format, Locale locale)
    {
        String weekDay;
        Date parsedDate = parseDate(date, format, locale);

        // A date that does not match the format gives an empty string, as the default branch does.
        if (parsedDate == null)
        {
            return "";
        }

        // The Calendar uses the default time zone and locale, but the DAY_OF_WEEK constants are
        // the same in every locale, so the switch does not depend on the locale argument; the
        // names come from the app resources' current configuration.
        Calendar  cal = Calendar.getInstance();
        cal.setTime(parsedDate);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        switch (dayOfWeek)
        {
            case Calendar.SUNDAY:
                weekDay = TitanApp.getInstance().getResources().getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                weekDay = TitanApp.getInstance().getResources().getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                weekDay = TitanApp.getInstance().getResources().getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekDay = TitanApp.getInstance().getResources().getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                weekDay = TitanApp.getInstance().getResources().getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                weekDay = TitanApp.getInstance().getResources().getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                weekDay = TitanApp.getInstance().getResources().getString(R.string.saturday);
                break;
            default:
                weekDay = "";
                break;
        }

        return weekDay;
    }

}
