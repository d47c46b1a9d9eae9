/*
 * Holds one street row: its title, the district it belongs to, and the module it was loaded for.
 * It is Serializable, and the empty flag lets a placeholder row stand in for an empty list.
 */
package de.milerex.apps.zix0e9.modules.services.garbage.street.model;

import java.io.Serializable;

public class Street implements Serializable {

    private String title;
    private String districtTitle;
    private int districtId;
    private String moduleId;
    /**
     * Set only on the placeholder the list fragment adds when no streets were parsed.
     */
    private boolean empty;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDistrictTitle() {
        return districtTitle;
    }

    public void setDistrictTitle(String districtTitle) {
        this.districtTitle = districtTitle;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
