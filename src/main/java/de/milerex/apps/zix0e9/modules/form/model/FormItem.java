/*
 * Holds one form field. Label, name, type and the required flag are read from its JSON definition,
 * while value, file and checked hold the user's input. Label and type are read from the JSON once
 * and then kept, and their setters override them; this is how a submit row gets its own label and
 * type.
 */
package de.milerex.apps.zix0e9.modules.form.model;

import java.io.File;

import org.json.JSONObject;

public class FormItem {

    private String label;
    private String type;
    /**
     * Starts as an empty string rather than null, so callers can compare or test it directly.
     */
    private String value = "";
    private File file = null;

    private boolean checked = false;

    private JSONObject json;

    public FormItem() {

    }

    public FormItem(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getLabel() {
        if (this.label == null) {
            this.label = json.optString("label");
        }

        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return json.optString("name");
    }

    public String getType() {
        if (this.type == null) {
            if (this.json == null) {
                // An item without JSON, such as the empty-state placeholder, has no type; the null
                // is not stored, so the JSON check runs again on every call until setType gives a
                // value.
                return null;
            }

            this.type = json.optString("type");
        }

        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequired() {
        return json.optBoolean("required");
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
