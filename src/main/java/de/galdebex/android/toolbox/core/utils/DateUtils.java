/*
 * Parses one date string with a caller-supplied SimpleDateFormat pattern. It returns either the
 * Date or the localized long name of a single Calendar field. setInputFormat must be called before
 * parse or getDisplayName; otherwise both log an error and return null. A successful parse is
 * cached, so later getDisplayName calls reuse it.
 */
package de.galdebex.android.toolbox.core.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static DateBuilder builder(String dateString) {
        return new DateBuilder(dateString);
    }

    public final static class DateBuilder {
        private Date parsedDate = null;
        private String dateString = null;
        private String inputFormat = null;
        private String outputFormat = null;
        /**
         * Both locales default to the device locale; the input locale affects parsing of names
         * such as months.
         */
        private Locale inputLocale = Locale.getDefault();
        private Locale displayLocale = Locale.getDefault();
        private String pattern = null;
        private String separator = null;


        private DateBuilder(String dateString) {
            this.dateString = dateString;
        }

        public DateBuilder setInputFormat(String inputFormat) {
            this.inputFormat = inputFormat;
            return this;
        }

        public Date parse() {
            if (!StringUtils.isValid(inputFormat)) {
                Log.e("DateUtils", "Error while building DateObject. mInputFormat is invalid: " + inputFormat);
                return null;
            }
            if (!StringUtils.isValid(dateString)) {
                Log.e("DateUtils", "Error while building DateObject. mDateString is invalid: " + dateString);
                return null;
            }
            // A new SimpleDateFormat is created on each call; an invalid pattern throws
            // IllegalArgumentException, which is not caught here.
            SimpleDateFormat dateFormat = new SimpleDateFormat(inputFormat, inputLocale);


            try {
                // DateFormat.parse(String) only needs a leading match, so text left after the
                // pattern is accepted.
                parsedDate = dateFormat.parse(dateString);
            } catch (ParseException e) {
                Log.e("DateUtils", "Error while building DateObject. Parsing mDateString to SDF failed");
                return null;
            }

            return parsedDate;
        }

        public String getDisplayName(int field) {
            // Reuses the cached Date; after a failed parse the field stays null, so parsing is
            // tried again on each call.
            Date dateObject = parsedDate != null ? parsedDate : parse();
            if (dateObject == null) {
                Log.e("DateUtils", "Error while building fieldname. Could not get a valid Date object");
                return null;
            }
            // The Calendar uses the default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObject);

            // For example, Calendar.MONTH gives a month name and Calendar.DAY_OF_WEEK a weekday
            // name; a field with no text form, such as Calendar.YEAR, gives null.
            String fieldName = calendar.getDisplayName(field, Calendar.LONG, displayLocale);
            if (fieldName == null) {
                Log.e("DateUtils", "Error while building fieldname. Could not get name from Calendar object.");
                return null;
            }
            return fieldName;
        }
    }

}
