/*
 * Holds one garbage reminder subscription as shown in the list. It keeps the district and variant
 * ids and the string id that RemoveReminderRequest sends, plus the district name and title for
 * display. It implements Serializable, so every field, the flags included, goes into its
 * serialized form. The added and removed flags are plain state with no logic here, and nothing in
 * this class ties them to active.
 */
package de.milerex.apps.titan.modules.garbage.model;

import java.io.Serializable;

public class ReminderItem implements Serializable {

    private int districtId;
    private int variantId;
    private String districtName;
    private String title;
    private String id;
    private boolean active;

    /**
     * Both flags default to false and change only through their setters.
     */
    private boolean added;
    private boolean removed;

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public int getVariantId() {
        return variantId;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean getAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
