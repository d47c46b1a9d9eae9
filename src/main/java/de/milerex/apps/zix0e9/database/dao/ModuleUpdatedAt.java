/*
 * Holds one MODULE_UPDATED_AT row in memory. Every field is a boxed type so that null can stand
 * for a NULL column, and the object is serializable through Entity.
 */
package de.milerex.apps.zix0e9.database.dao;

import de.milerex.apps.zix0e9.database.Entity;

import java.util.Date;

/**
 * Entity mapped to table "MODULE_UPDATED_AT".
 */
public class ModuleUpdatedAt implements Entity {

    /**
     * Null until the DAO inserts the row and writes back the generated row id.
     */
    private Long id;
    private String fileUuid;
    /**
     * Stored as milliseconds since the epoch in an INTEGER column.
     */
    private Date lastUpdate;
    private Boolean isNeeded;

    public ModuleUpdatedAt() {
    }

    public ModuleUpdatedAt(Long id, String fileUuid, Date lastUpdate, Boolean isNeeded) {
        this.id = id;
        this.fileUuid = fileUuid;
        this.lastUpdate = lastUpdate;
        this.isNeeded = isNeeded;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileUuid() {
        return fileUuid;
    }

    public void setFileUuid(String fileUuid) {
        this.fileUuid = fileUuid;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Boolean getIsNeeded() {
        return isNeeded;
    }

    public void setIsNeeded(Boolean isNeeded) {
        this.isNeeded = isNeeded;
    }

}
