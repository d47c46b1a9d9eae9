/*
 * Reads the fields of one contact out of a wrapped JSON object, looking each key up again on every
 * getter call, so later changes to that object show up in later results. Text getters return null
 * unless the value passes app.isNotEmpty. Title, names and description are also XML-unescaped,
 * while address, phone, mail, company and department come back as stored. The position given to
 * the constructor is only stored and returned.
 */
package de.milerex.apps.zix0e9.modules.contact;

import de.milerex.apps.zix0e9.TitanApp;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactItem {

    private JSONObject json;
    private int index;
    /**
     * Application singleton fetched once in the constructor; the text getters use it for their
     * emptiness test.
     */
    private TitanApp app;

    /**
     * Wraps the JSON data of a contact together with its position.
     *
     * @param json
     * @param index
     */
    public ContactItem(JSONObject json, int index) {
        this.json = json;
        this.index = index;
        app = TitanApp.getInstance();
    }

    public JSONObject getJson() {
        return json;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        String url = json.optString("url", null);
        if (app.isNotEmpty(url)) return url;
        return null;
    }

    public String getTitle() {
        String title = json.optString("title", null);
        // Unescaping runs only on values that pass the check, so an entity such as &amp; becomes &
        // before display; getUrl returns its value without this step.
        if (app.isNotEmpty(title)) return StringEscapeUtils.unescapeXml(title);
        return null;
    }

    public String getFirstName() {
        String firstName = json.optString("first_name", null);
        if (app.isNotEmpty(firstName)) return StringEscapeUtils.unescapeXml(firstName);
        return null;
    }

    public String getLastName() {
        String lastName = json.optString("last_name", null);
        if (app.isNotEmpty(lastName)) return StringEscapeUtils.unescapeXml(lastName);
        return null;
    }

    /**
     * Joins first and last name with one space and unescapes the joined text once. Unlike the
     * other getters it returns an empty string, not null, when neither name passes the check.
     * Example: first "Anna" and last "Berg" give "Anna Berg"; only last "Berg" gives "Berg" with
     * no leading space.
     */
    public String getFullName() {
        String fullname = "";
        String firstName = json.optString("first_name", null);
        String lastName = json.optString("last_name", null);
        if (app.isNotEmpty(firstName)) fullname += firstName;
        if (app.isNotEmpty(lastName)) {
            if (fullname.length() != 0)
                fullname += " " + lastName;
            else fullname = lastName;
        }
        return StringEscapeUtils.unescapeXml(fullname);
    }

    public String getDescription() {
        String description = json.optString("description", null);
        if (app.isNotEmpty(description)) return StringEscapeUtils.unescapeXml(description);
        return null;
    }

    public int getCategoryWeight() {
        JSONObject category = json.optJSONObject("category");
        // A missing category object counts as weight 0, the same as a category without a weight.
        return category != null ? category.optInt("weight", 0) : 0;
    }

    public String getCategoryTitle() {
        JSONObject category = json.optJSONObject("category");
        // No category object gives the fixed key "general_category", but a category object without
        // a title gives null, so callers can get two different results for an unnamed category.
        return category != null ? category.optString("title", null) : "general_category";
    }

    public String getStreet() {
        String street = json.optString("street", null);
        // The address and contact getters from here on return the stored text as is, without XML
        // unescaping.
        if (app.isNotEmpty(street)) {
            return street;
        }
        return null;
    }

    public String getZipCode() {
        String zipCode = json.optString("zip_code", null);
        if (app.isNotEmpty(zipCode)) {
            return zipCode;
        }
        return null;
    }

    public String getCity() {
        String city = json.optString("city", null);
        if (app.isNotEmpty(city)) {
            return city;
        }
        return null;
    }

    public String getCountry() {
        String country = json.optString("country", null);
        if (app.isNotEmpty(country)) {
            return country;
        }
        return null;
    }

    public String getTelephone() {
        String tel = json.optString("telephone", null);
        if (app.isNotEmpty(tel)) {
            return tel;
        }
        return null;
    }

    public String getFax() {
        String fax = json.optString("fax", null);
        if (app.isNotEmpty(fax)) {
            return fax;
        }
        return null;
    }

    public String getMobile() {
        String mobile = json.optString("mobile", null);
        if (app.isNotEmpty(mobile)) {
            return mobile;
        }
        return null;
    }

    public String getMail() {
        String mail = json.optString("mail", null);
        if (app.isNotEmpty(mail)) {
            return mail;
        }
        return null;
    }

    public String getCompany() {
        String company = json.optString("company", null);
        if (app.isNotEmpty(company)) {
            return company;
        }
        return null;
    }

    public String getDepartment() {
        String department = json.optString("department", null);
        if (app.isNotEmpty(department)) {
            return department;
        }
        return null;
    }

    /**
     * Prefers file.src and falls back to file.string_id when src could not be read. A missing
     * "file" object makes both lookups throw, so two stack traces are printed and null is
     * returned; no exception reaches the caller.
     */
    public String getFileSource() {
        String file_src = null;
        try {
            file_src = json.getJSONObject("file").getString("src");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // test if src exists
        if (file_src == null) {
            try {
                file_src = json.getJSONObject("file").getString("string_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return file_src;
    }
}
