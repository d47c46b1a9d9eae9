/*
 * Holds one PREVIEW_SCAN row in memory with boxed fields, so null stands for a NULL column; it is
 * serializable through Entity.
 */
package de.milerex.apps.zix0e9.database.dao;

import de.milerex.apps.zix0e9.database.Entity;

/**
 * Entity mapped to table "PREVIEW_SCAN".
 */
public class PreviewScan implements Entity {

    /**
     * Null until the DAO inserts the row and stores the generated row id here.
     */
    private Long id;
    private String scanValue;
    private String appName;
    private String iconPath;
    /**
     * Kept as a raw Long and written to its INTEGER column unchanged, with no Date conversion.
     */
    private Long scanDate;
    private Boolean isFavorite;

    public PreviewScan() {
    }

    public PreviewScan(Long id, String scanValue, String appName, String iconPath, Long scanDate, Boolean isFavorite) {
        this.id = id;
        this.scanValue = scanValue;
        this.appName = appName;
        this.iconPath = iconPath;
        this.scanDate = scanDate;
        this.isFavorite = isFavorite;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getScanValue() {
        return scanValue;
    }

    public void setScanValue(String scanValue) {
        this.scanValue = scanValue;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Read-only after construction: no setter exists, so an instance built with the empty
     * constructor keeps a null iconPath.
     */
    public String getIconPath() {
        return iconPath;
    }

    public Long getScanDate() {
        return scanDate;
    }

    public void setScanDate(Long scanDate) {
        this.scanDate = scanDate;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

}
