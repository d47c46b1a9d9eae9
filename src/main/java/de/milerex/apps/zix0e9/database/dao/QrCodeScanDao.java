package de.milerex.apps.zix0e9.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.a.a.g;

/**
 * DAO for table "QR_CODE_SCAN".
 */
public class QrCodeScanDao extends de.a.a.a_2<QrCodeScan, Long> {

    public static final String TABLENAME = "QR_CODE_SCAN";

    /**
     * Column properties of entity QrCodeScan.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable, bindValues and readEntity.
         */
        public final static g Id = new g(0, Long.class, "id", true, "_id");
        public final static g ScanValue = new g(1, String.class, "scanValue", false, "SCAN_VALUE");
        public final static g ScanDate = new g(2, Long.class, "scanDate", false, "SCAN_DATE");
        public final static g IsFavorite = new g(3, Boolean.class, "isFavorite", false, "IS_FAVORITE");
    }


    public QrCodeScanDao(de.a.a.b.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SCAN_VALUE is UNIQUE, so a duplicate scan value makes a plain insert fail.
        db.execSQL("CREATE TABLE " + constraint + "'QR_CODE_SCAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SCAN_VALUE' TEXT UNIQUE ," + // 1: scanValue
                "'SCAN_DATE' INTEGER," + // 2: scanDate
                "'IS_FAVORITE' INTEGER);"); // 3: isFavorite
    }

    /** Binds the entity's values to the statement. */
    protected void bindValues(SQLiteStatement stmt, QrCodeScan entity) {
        // Clearing first ensures that null fields become NULL and not leftovers from an earlier
        // bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String scanValue = entity.getScanValue();
        if (scanValue != null) {
            stmt.bindString(2, scanValue);
        }

        Long scanDate = entity.getScanDate();
        if (scanDate != null) {
            // The scan date is stored as a raw long, and its unit comes from the caller.
            stmt.bindLong(3, scanDate);
        }

        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(4, isFavorite ? 1L : 0L);
        }
    }

    /** Reads the key column. */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Reads a whole entity. */
    public QrCodeScan readEntity(Cursor cursor, int offset) {
        // Columns are read in schema order, with each SQL NULL mapped to a null field.
        QrCodeScan entity = new QrCodeScan( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // scanValue
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // scanDate
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isFavorite
        );
        return entity;
    }

    /** Stores the generated row id as the entity's id. */
    protected Long updateKeyAfterInsert(QrCodeScan entity, long rowId) {
        // Copies the generated id into the entity so that later updates target this row.
        entity.setId(rowId);
        return rowId;
    }

    /** Returns the entity's id or null. */
    public Long getKey(QrCodeScan entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long a(QrCodeScan entity) {
        return getKey(entity);
    }

    /** @inheritdoc */
    @Override
    protected Long a(QrCodeScan entity, long rowId) {
        return updateKeyAfterInsert(entity, rowId);
    }

    /** @inheritdoc */
    @Override
    protected void a(SQLiteStatement stmt, QrCodeScan entity) {
        bindValues(stmt, entity);
    }

    /** @inheritdoc */
    @Override
    public Long c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public QrCodeScan d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    /** @inheritdoc */
    @Override    
    protected boolean a() {
        return true;
    }
    
}
