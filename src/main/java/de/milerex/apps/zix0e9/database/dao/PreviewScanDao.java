package de.milerex.apps.zix0e9.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.a.a.g;

/**
 * DAO for table "PREVIEW_SCAN".
 */
public class PreviewScanDao extends de.a.a.a_2<PreviewScan, Long> {

    public static final String TABLENAME = "PREVIEW_SCAN";

    /**
     * Column properties of entity PreviewScan.
     */
    public static class Properties {
        /**
         * Ordinals give the column position used by bindValues (ordinal plus one) and readEntity
         * (offset plus ordinal).
         */
        public final static g Id = new g(0, Long.class, "id", true, "_id");
        public final static g ScanValue = new g(1, String.class, "scanValue", false, "SCAN_VALUE");
        public final static g AppName = new g(2, String.class, "appName", false, "APP_NAME");
        public final static g IconPath = new g(3, String.class, "iconPath", false, "ICON_PATH");
        public final static g ScanDate = new g(4, Long.class, "scanDate", false, "SCAN_DATE");
        public final static g IsFavorite = new g(5, Boolean.class, "isFavorite", false, "IS_FAVORITE");
    }


    public PreviewScanDao(de.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SCAN_VALUE is UNIQUE, so scanning the same value twice cannot insert a second row.
        // IS_FAVORITE holds 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "'PREVIEW_SCAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SCAN_VALUE' TEXT UNIQUE ," + // 1: scanValue
                "'APP_NAME' TEXT," + // 2: appName
                "'ICON_PATH' TEXT," + // 3: iconPath
                "'SCAN_DATE' INTEGER," + // 4: scanDate
                "'IS_FAVORITE' INTEGER);"); // 5: isFavorite
    }

    /** Binds the entity's values to the statement. */
    protected void bindValues(SQLiteStatement stmt, PreviewScan entity) {
        // Clearing first stores unset fields as NULL and keeps stale bindings from a reused
        // statement out of the row.
        stmt.clearBindings();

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
            // scanDate is a raw long whose unit is set by the caller. Unlike ModuleUpdatedAt it is
            // not a Date.
            stmt.bindLong(5, scanDate);
        }

        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(6, isFavorite ? 1L : 0L);
        }
    }

    /** Reads the key column. */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Reads a whole entity. */
    public PreviewScan readEntity(Cursor cursor, int offset) {
        // Argument order must follow the column order 0 to 5 and the entity constructor.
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

    /** Stores the generated row id as the entity's id. */
    protected Long updateKeyAfterInsert(PreviewScan entity, long rowId) {
        // Syncs the AUTOINCREMENT row id back into the entity after an insert.
        entity.setId(rowId);
        return rowId;
    }

    /** Returns the entity's id or null. */
    public Long getKey(PreviewScan entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long a(PreviewScan entity) {
        return getKey(entity);
    }

    /** @inheritdoc */
    @Override
    protected Long a(PreviewScan entity, long rowId) {
        return updateKeyAfterInsert(entity, rowId);
    }

    /** @inheritdoc */
    @Override
    protected void a(SQLiteStatement stmt, PreviewScan entity) {
        bindValues(stmt, entity);
    }

    /** @inheritdoc */
    @Override
    public Long c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public PreviewScan d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    /** @inheritdoc */
    @Override    
    protected boolean a() {
        return true;
    }
    
}
