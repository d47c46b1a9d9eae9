/*
 * Plain serializable holder for one district row: the name shown in the list, the numeric id and
 * the region value passed on when the district detail screen opens, plus a flag that marks a
 * placeholder entry.
 */
package de.milerex.apps.zix0e9.modules.garbage.model;

import java.io.Serializable;

/**
 * This model holds the information of one district in the district list.
 */
public class DistrictItem implements Serializable {
    private String name;
    private int districtId;
    private String region;
    /**
     * Marks a placeholder row rather than a real district; DistrictLoadTask never sets it, so
     * parsed districts keep false.
     */
    private boolean empty;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
