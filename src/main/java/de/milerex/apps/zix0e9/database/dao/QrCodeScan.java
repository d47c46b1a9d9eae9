/*
 * Holds one QR_CODE_SCAN row in memory with boxed fields, so null stands for a NULL column; it is
 * serializable through Entity.
 */
package de.milerex.apps.zix0e9.database.dao;

import de.milerex.apps.zix0e9.database.Entity;

/**
 * Entity mapped to table "QR_CODE_SCAN".
 */
public class QrCodeScan implements Entity {

    /**
     * Null until the DAO inserts the row and copies the generated row id here.
     */
    private Long id;
    private String scanValue;
    /**
     * A raw Long, written to and read from its INTEGER column without conversion.
     */
    private Long scanDate;
    private Boolean isFavorite;

    public QrCodeScan() {
    }

    public QrCodeScan(Long id, String scanValue, Long scanDate, Boolean isFavorite) {
        this.id = id;
        this.scanValue = scanValue;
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
