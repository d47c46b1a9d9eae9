/*
 * Wraps one POI record, a JSONObject plus an integer kind, and reads every field from that JSON
 * when a getter is called; nothing is parsed or cached up front. Most text getters use optString
 * with a null fallback and pass the result through app.isNotEmpty, so an absent field, or a value
 * that check rejects, comes back as null. Numbers and flags fall back to fixed defaults, and the
 * nested category and file objects are read inside try blocks with a fallback. The map fragment
 * rebuilds items from getJson() and getKind() and only places markers for kind 1 with real
 * coordinates.
 */
package de.milerex.apps.zix0e9.modules.poi.data;

import de.milerex.apps.zix0e9.TitanApp;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiItem {

  /**
   * Captured once when the item is built and used by most getters for the emptiness check.
   */
  private TitanApp app = TitanApp.getInstance();
  private JSONObject json;
  /**
   * Kept apart from the JSON; the map screen places markers only for items whose kind is 1.
   */
  private int kind;

  public PoiItem(JSONObject json, int kind) {
    this.json = json;
    this.kind = kind;
  }

  public JSONObject getJson() {
    return json;
  }

  public int getKind() {
    return kind;
  }

  public String getTitle() {
    // With no fallback, optString gives an empty string rather than null when "title" is absent,
    // so marker titles and title matching always get a string.
    return json.optString("title");
  }

  public String getDescription() {
    // Unlike the other text getters, an empty description is returned as it is and not turned into
    // null.
    return json.optString("description", null);
  }

  public String getTags() {
    String tags = json.optString("tags", null);
    return app.isNotEmpty(tags) ? tags : null;
  }

  public boolean isHighlighted() {
    return json.optBoolean("highlighted", false);
  }

  public String getCategory() {
    String category;
    try {
      // getJSONObject throws when "category" is missing or not an object, which lands in the catch
      // below.
      category = json.getJSONObject("category").optString("title", null);
      // A category object whose title is missing or rejected by isNotEmpty also becomes
      // "general_category".
      category = app.isNotEmpty(category) ? category : "general_category";
    } catch (JSONException je) {
      category = "general_category";
    }
    // Entities such as "&amp;" in the category title are decoded before it is returned, and the
    // fallback passes through unchanged.
    return StringEscapeUtils.unescapeXml(category);
  }

  public String getStreet() {
    String street = json.optString("street", null);
    return TitanApp.getInstance().isNotEmpty(street) ? street : null;
  }

  public String getZipCode() {
    String zip_code = json.optString("zip_code", null);
    return app.isNotEmpty(zip_code) ? zip_code : null;
  }

  public String getCity() {
    String city = json.optString("city", null);
    return app.isNotEmpty(city) ? city : null;
  }

  public String getCountry() {
    String country = json.optString("country", null);
    return app.isNotEmpty(country) ? country : null;
  }

  public String getTelephone() {
    String telephone = json.optString("telephone", null);
    return app.isNotEmpty(telephone) ? telephone : null;
  }

  public String getTelefax() {
    String telefax = json.optString("telefax", null);
    return app.isNotEmpty(telefax) ? telefax : null;
  }

  public String getMobile() {
    String mobile = json.optString("mobile", null);
    return app.isNotEmpty(mobile) ? mobile : null;
  }

  public String getEmail() {
    String email = json.optString("email", null);
    return app.isNotEmpty(email) ? email : null;
  }

  public String getLink() {
    String link = json.optString("link", null);
    return app.isNotEmpty(link) ? link : null;
  }

  public boolean isMapHidden() {
    return json.optBoolean("hide_map", false);
  }

  public double getLat() {
    // -1.0 marks a missing coordinate; the map screen skips any item whose lat or lng equals -1.
    return json.optDouble("lat", -1.0);
  }

  public double getLng() {
    return json.optDouble("lng", -1.0);
  }

  public String getLinkFirstTitle() {
    String title = json.optString("link_first_title", null);
    return app.isNotEmpty(title) ? title : null;
  }

  public String getLinkFirstDescription() {
    String desc = json.optString("link_first_description", null);
    return app.isNotEmpty(desc) ? desc : null;
  }

  public String getLinkSecondTitle() {
    String title = json.optString("link_second_title", null);
    return app.isNotEmpty(title) ? title : null;
  }

  public String getLinkSecondDescription() {
    String desc = json.optString("link_second_description", null);
    return app.isNotEmpty(desc) ? desc : null;
  }

  public String getLinkThirdTitle() {
    String title = json.optString("link_third_title", null);
    return app.isNotEmpty(title) ? title : null;
  }

  public String getLinkThirdDescription() {
    String desc = json.optString("link_third_description", null);
    return app.isNotEmpty(desc) ? desc : null;
  }

  public String getFileSrc() {
    String fileSrc = null;
    try {
      // Returns null when "file" is missing or not an object, or when it has no "src" string,
      // because the exception is swallowed.
      fileSrc = json.getJSONObject("file").getString("src");
    } catch (JSONException je) {
    }
    return fileSrc;
  }
}
