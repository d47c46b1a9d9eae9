/*
 * Maps ModuleUpdatedAt objects to and from the MODULE_UPDATED_AT table. createTable defines the
 * columns, bindValues writes an entity into a statement, and the two readEntity methods turn a
 * cursor row back into one. All of them share one column order, so Properties ordinal n, statement
 * parameter n + 1 and cursor column offset + n always name the same field.
 */
package de.milerex.apps.zix0e9.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

import java.util.Date;

/**
 * DAO for table "MODULE_UPDATED_AT".
 */
public class ModuleUpdatedAtDao extends de.greenrobot.dao.AbstractDao<ModuleUpdatedAt, Long> {

    public static final String TABLENAME = "MODULE_UPDATED_AT";

    /**
     * Column properties of entity ModuleUpdatedAt.
     */
    public static class Properties {
        /**
         * The true flag marks _id as the primary key; the last argument is the column name used in
         * SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileUuid = new Property(1, String.class, "fileUuid", false, "FILE_UUID");
        public final static Property LastUpdate = new Property(2, Date.class, "lastUpdate", false, "LAST_UPDATE");
        public final static Property IsNeeded = new Property(3, Boolean.class, "isNeeded", false, "IS_NEEDED");
    }


    public ModuleUpdatedAtDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run
        // against a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FILE_UUID is UNIQUE, so inserting a second row with the same non-null uuid fails in
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'MODULE_UPDATED_AT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'FILE_UUID' TEXT UNIQUE ," + // 1: fileUuid
                "'LAST_UPDATE' INTEGER," + // 2: lastUpdate
                "'IS_NEEDED' INTEGER);"); // 3: isNeeded
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, ModuleUpdatedAt entity) {
        // The statement is reused between entities; clearing first makes every null field below
        // bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next row id, which
        // updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileUuid = entity.getFileUuid();
        if (fileUuid != null) {
            stmt.bindString(2, fileUuid);
        }

        Date lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindLong(3, lastUpdate.getTime());
        }

        Boolean isNeeded = entity.getIsNeeded();
        if (isNeeded != null) {
            // Booleans are stored as 1 or 0; readEntity maps any non-zero value back to true.
            stmt.bindLong(4, isNeeded ? 1L : 0L);
        }
    }

    /** Reads the key column. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the same code can read rows
        // whose columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Reads a whole entity. */
    @Override
    public ModuleUpdatedAt readEntity(Cursor cursor, int offset) {
        ModuleUpdatedAt entity = new ModuleUpdatedAt( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileUuid
                cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // lastUpdate
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isNeeded
        );
        return entity;
    }

    /** Reads the columns into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, ModuleUpdatedAt entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastUpdate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setIsNeeded(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    }

    /** Stores the generated row id as the entity's id. */
    @Override
    protected Long updateKeyAfterInsert(ModuleUpdatedAt entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** Returns the entity's id or null. */
    @Override
    public Long getKey(ModuleUpdatedAt entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
