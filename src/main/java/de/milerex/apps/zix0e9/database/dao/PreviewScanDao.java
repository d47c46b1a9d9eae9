/*
 * Maps PreviewScan objects to and from the PREVIEW_SCAN table. createTable defines six columns,
 * bindValues writes an entity into a statement, and the readEntity methods rebuild one from a
 * cursor row. Properties ordinal n, statement parameter n + 1 and cursor column offset + n name
 * the same field; the in-place readEntity is the one place that skips a column.
 */
package de.milerex.apps.zix0e9.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

/**
 * DAO for table "PREVIEW_SCAN".
 */
public class PreviewScanDao extends de.greenrobot.dao.AbstractDao<PreviewScan, Long> {

    public static final String TABLENAME = "PREVIEW_SCAN";

    /**
     * Column properties of entity PreviewScan.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ScanValue = new Property(1, String.class, "scanValue", false, "SCAN_VALUE");
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property IconPath = new Property(3, String.class, "iconPath", false, "ICON_PATH");
        public final static Property ScanDate = new Property(4, Long.class, "scanDate", false, "SCAN_DATE");
        public final static Property IsFavorite = new Property(5, Boolean.class, "isFavorite", false, "IS_FAVORITE");
    }


    public PreviewScanDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS, so repeating the call on an existing
        // table is not an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SCAN_VALUE is UNIQUE: a second insert with the same non-null value fails, while several
        // rows may hold NULL there, as SQLite allows.
        db.execSQL("CREATE TABLE " + constraint + "'PREVIEW_SCAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SCAN_VALUE' TEXT UNIQUE ," + // 1: scanValue
                "'APP_NAME' TEXT," + // 2: appName
                "'ICON_PATH' TEXT," + // 3: iconPath
                "'SCAN_DATE' INTEGER," + // 4: scanDate
                "'IS_FAVORITE' INTEGER);"); // 5: isFavorite
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, PreviewScan entity) {
        // The statement is reused, so bindings are cleared first; every field skipped below as
        // null then goes in as SQL NULL rather than the last entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, letting AUTOINCREMENT pick the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String scanValue = entity.getScanValue();
        if (scanValue != null) {
            stmt.bindString(2, scanValue);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(4, iconPath);
        }

        Long scanDate = entity.getScanDate();
        if (scanDate != null) {
            stmt.bindLong(5, scanDate);
        }

        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            // isFavorite true binds 1 and false binds 0; null leaves the column NULL, which reads
            // back as null.
            stmt.bindLong(6, isFavorite ? 1L : 0L);
        }
    }

    /** Reads the key column. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of the first PREVIEW_SCAN column, so the key is read at
        // offset + 0 even in a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Reads a whole entity. */
    @Override
    public PreviewScan readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column becomes a null field instead
        // of whatever getLong or getString would return.
        PreviewScan entity = new PreviewScan( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // scanValue
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconPath
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // scanDate
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // isFavorite
        );
        return entity;
    }

    /** Reads the columns into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, PreviewScan entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScanValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // offset + 3 (iconPath) is skipped: PreviewScan sets it only through its full constructor
        entity.setScanDate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setIsFavorite(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    /** Stores the generated row id as the entity's id. */
    @Override
    protected Long updateKeyAfterInsert(PreviewScan entity, long rowId) {
        // Called after insert with the row id SQLite assigned; writing it into the entity lets
        // later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** Returns the entity's id or null. */
    @Override
    public Long getKey(PreviewScan entity) {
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
