/*
 * Serializable row model for the schedule list, holding either a date header or one collection
 * entry. ScheduleLoadTask puts a header item (only the date and the header flag set) before the
 * entries of that date. Each entry carries the formatted date, its epoch timestamp as text, the
 * district, the street and the variant id and title that ScheduleViewHolder turns into a title and
 * icon.
 */
package de.milerex.apps.zix0e9.modules.garbage.model;

import java.io.Serializable;

/**
 * This model holds the information of one schedule entry or of a date header.
 */
public class ScheduleItem implements Serializable {
    /**
     * Epoch milliseconds of the date, written as a decimal string by ScheduleLoadTask.
     */
    private String timestamp;
    private String date;

    private String district;
    private int districtId;

    private String street;
    private int variantId;
    private String title;

    private boolean empty;
    /**
     * True only for date header rows, whose title and variant fields stay unset.
     */
    private boolean header;

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getVariantId() {
        return variantId;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
