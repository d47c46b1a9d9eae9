/*
 * Holds one event row built from a JSON object, or a month header or empty placeholder row marked
 * by the constructor flags. The constructor runs parseJson, which copies the text fields (blank
 * values become null through filterValid), reads the file id, and turns appointment_from with
 * time_from, and appointment_to with time_to, into start and end dates. The formatting methods
 * build display text from those dates, either with fixed German patterns or through the app's
 * formatDate; getMonthLabel gives the header text used by the list screen.
 */
package de.milerex.apps.zix0e9.modules.events.model;

import android.content.Context;

import de.milerex.apps.zix0e9.R;
import de.milerex.apps.zix0e9.TitanApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventItem {
  private Date     startDate;
  private Date     endDate;
  private int      id;
  private String   title;
  private String   description;
  private String   street;
  private String   zipCode;
  private String   city;
  private String   country;
  private String   location;
  private String   link;
  private String   fileId;
  private boolean  fullTime;
  private JSONObject json;

  public static final String    KEY_ID             = "id";
  public static final String    KEY_TITLE          = "title";
  public static final String    KEY_DESCRIPTION    = "description";
  public static final String    KEY_STREET         = "street";
  public static final String    KEY_ZIPCODE        = "zip_code";
  public static final String    KEY_CITY           = "city";
  public static final String    KEY_COUNTRY        = "country";
  public static final String    KEY_LOCATION       = "location";
  public static final String    KEY_LINK           = "link";
  public static final String    KEY_FULL_TIME      = "is_full_time";
  /**
   * Used only to read the time suffix string in formatStart and formatEnd.
   */
  private Context               context;
  private boolean               header;
  private boolean               placeholder;

  private TitanApp app;

  /**
   * A null json, as used for the placeholder, leaves the text fields and dates null, fullTime
   * false and id 0.
   */
  public EventItem(final Context context, final JSONObject json, final boolean header, final boolean placeholder) {
    this.endDate = null;
    this.startDate = null;
    this.fullTime = false;

    this.app = TitanApp.getInstance();
    this.context = context;
    this.json = json;
    this.header = header;
    this.placeholder = placeholder;

    parseJson();
  }

  public void parseJson() {

    if (json != null) {
      // Falls back to -1 when id is missing or not a number.
      this.id = json.optInt(KEY_ID, -1);
      // optString gives an empty string for missing keys, which filterValid turns into null.
      this.title = filterValid(json.optString(KEY_TITLE));
      this.description = filterValid(json.optString(KEY_DESCRIPTION));
      this.street = filterValid(json.optString(KEY_STREET));
      this.zipCode = filterValid(json.optString(KEY_ZIPCODE));
      this.city = filterValid(json.optString(KEY_CITY));
      this.country = filterValid(json.optString(KEY_COUNTRY));
      this.location = filterValid(json.optString(KEY_LOCATION));
      this.link = filterValid(json.optString(KEY_LINK));
      // getJSONObject throws when "file" is missing or not an object; that is caught and gives
      // null, as does a missing string_id.
      this.fileId = readFileId();

      // The date and the time of day come as separate objects; parseDate takes the day from the
      // first and the clock time from the second.
      JSONObject dateTimeFrom = this.json.optJSONObject("appointment_from");
      JSONObject timeFrom = this.json.optJSONObject("time_from");
      this.startDate = parseDate(dateTimeFrom, timeFrom);

      JSONObject dateTimeTo = this.json.optJSONObject("appointment_to");
      JSONObject timeTo = this.json.optJSONObject("time_to");
      this.endDate = parseDate(dateTimeTo, timeTo);

      // formatTime reads is_full_time again from json rather than this field.
      this.fullTime =  this.json.optBoolean(KEY_FULL_TIME);
    }
  }

  private String readFileId() {

    String fileId = null;
    try {
      final JSONObject filesJson = json.getJSONObject("file");
      if (filesJson != null) {
        fileId = filesJson.optString("string_id", null);
      }
    } catch (final JSONException e) {
    }

    return fileId;
  }

  public boolean isHeader() {
    return header;
  }

  public JSONObject getJson() {
    return json;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getStreet() {
    return street;
  }

  public String getZipCode() {
    return zipCode;
  }

  public String getCity() {
    return city;
  }

  public String getCountry() {
    return country;
  }

  public String getLocation() {
    return location;
  }

  public String getLink() {
    return link;
  }

  public String getFileId() {
    return fileId;
  }

  public boolean isFullTime() {
    return fullTime;
  }

  public void setEndDate(Date endDate){
    this.endDate = endDate;
  }

  public Date getEndDate(){
    return this.endDate;
  }

  public void setStartDate(Date startDate){
    this.startDate = startDate;
  }

  public Date getStartDate(){
    return this.startDate;
  }

  /**
   * The label comes from the raw appointment_from string parsed in device time, not from
   * startDate, so a setStartDate call does not change it; a string that fails to parse gives the
   * month of startDate, and this returns null when appointment_from is missing.
   */
  public String getMonthLabel(){
    String month =null;
    Date tempStartDate = this.startDate;
    JSONObject dateTime = this.json.optJSONObject("appointment_from");
    if (dateTime != null){
      String dateStr = dateTime.optString("date");
      final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
      try {
        tempStartDate = sdf.parse(dateStr);
      } catch (ParseException e) {
        e.printStackTrace();
      }
      SimpleDateFormat monthLabelFormat = new SimpleDateFormat("MMM yyyy", Locale.GERMAN);
      // An unparseable date keeps startDate, which parseDate sets for any appointment_from object.
      month = monthLabelFormat.format(tempStartDate);
    }

    return month;
  }
  /**
   * Pattern gives day, month, two-digit year, then hours and minutes after a dash, followed by a
   * space and the resource suffix; null when there is no start date.
   */
  public String formatStart() {
    String formattedDate = null;
    if (this.startDate == null){
      formattedDate = null;
    } else{
      SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy - HH:mm", Locale.GERMAN);
      String oclock = this.context.getResources().getString(R.string.event_detail_oclock_addition);
      formattedDate = formatter.format(this.startDate) + " " + oclock ;
    }
    return formattedDate;
  }
  public String formatEnd() {
    String formattedDate = null;
    if (this.endDate == null){
      formattedDate = null;
    } else {
      SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy - HH:mm", Locale.GERMAN);
      String oclock = this.context.getResources().getString(R.string.event_detail_oclock_addition);
      formattedDate = formatter.format(this.endDate) + " " + oclock ;
    }
    return formattedDate;
  }

  /**
   * Normalises values that app.isNotEmpty rejects to null, so callers can test for presence with a
   * null check.
   */
  public String filterValid(final String valid) {

    return app.isNotEmpty(valid) ? valid : null;
  }

  /**
   * Parses "yyyy-MM-dd HH:mm:ss" in the zone named by the object's timezone key, or the device
   * zone when the key is missing, giving an absolute instant. Java maps an unknown zone ID to GMT.
   * The result is null only when dateObject is null.
   */
  private Date parseDate(final JSONObject dateObject, final JSONObject timeObject) {

    Date returnDate = null;

    if (dateObject != null) {
      final TimeZone defaultTimeZone = TimeZone.getDefault();
      final String timeZoneString = dateObject.optString("timezone", null);
      TimeZone sourceTimeZone = defaultTimeZone;
      if (timeZoneString != null) {
        sourceTimeZone = TimeZone.getTimeZone(timeZoneString);

      }

      // Dateformer
      final SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      sdfSource.setTimeZone(sourceTimeZone);
      final SimpleDateFormat sdfTarget = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      sdfTarget.setTimeZone(defaultTimeZone);

      final Calendar eventCal = Calendar.getInstance();

      final String dateString = dateObject.optString("date");
      // optString never returns null, so this branch always runs; a string that fails to parse
      // leaves eventCal at the current time, and that becomes the result.
      if (dateString != null) {
        try {
          eventCal.setTime(sdfSource.parse(dateString));
        } catch (final ParseException e) {
          e.printStackTrace();
        }

        final Calendar timeCal = Calendar.getInstance();
        String timeString = null;
        if (timeObject != null) {
          timeString = timeObject.optString("date");
          if (timeString != null) {
            try {
              timeCal.setTime(sdfSource.parse(timeString));
              // Only the clock fields are copied, read and set in the device zone, so the day
              // stays from the date object; a time string that fails to parse leaves the time from
              // the date string.
              eventCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
              eventCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
              eventCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
              eventCal.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));

            } catch (final ParseException e) {
              e.printStackTrace();
            }
          }
        }

        returnDate = eventCal.getTime();


      }
    }

    return returnDate;
  }

 /**
  * The flag is inverted before reaching app.formatDate. Full-time events show only the start date
  * with true, ahead of the other cases; without a full-time flag, both dates give a start-end
  * range, only a start gives one date, and no start gives null.
  */
 public String formatTime(boolean justOneDate){
    String timeString = null;

    boolean justDate = !justOneDate;
    boolean fullTime = this.json.optBoolean(KEY_FULL_TIME);
    if (fullTime) {
      timeString = app.formatDate(this.startDate, true);
    } else if (this.startDate != null && this.endDate != null) {
      timeString = app.formatDate(this.startDate, justDate) + " - " + app.formatDate(this.endDate, justDate);
    } else if (this.startDate != null) {
      timeString = app.formatDate(this.startDate, justDate);
    }
    return timeString;
 }


}
