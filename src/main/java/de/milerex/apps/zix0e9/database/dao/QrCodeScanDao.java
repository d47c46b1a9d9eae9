/*
 * Maps QrCodeScan objects to and from the QR_CODE_SCAN table. createTable defines four columns,
 * bindValues fills a statement from an entity, and both readEntity methods fill an entity from a
 * cursor row. Properties ordinal n, statement parameter n + 1 and cursor column offset + n always
 * refer to the same field, so a column added in one place must be added at the same position in
 * all of them.
 */
package de.milerex.apps.zix0e9.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

/**
 * DAO for table "QR_CODE_SCAN".
 */
public class QrCodeScanDao extends de.greenrobot.dao.AbstractDao<QrCodeScan, Long> {

    public static final String TABLENAME = "QR_CODE_SCAN";

    /**
     * Column properties of entity QrCodeScan.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ScanValue = new Property(1, String.class, "scanValue", false, "SCAN_VALUE");
        public final static Property ScanDate = new Property(2, Long.class, "scanDate", false, "SCAN_DATE");
        public final static Property IsFavorite = new Property(3, Boolean.class, "isFavorite", false, "IS_FAVORITE");
    }


    public QrCodeScanDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true turns the statement into CREATE TABLE IF NOT EXISTS, which does nothing when the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SCAN_VALUE is UNIQUE, so storing the same non-null scan value twice makes the insert
        // fail.
        db.execSQL("CREATE TABLE " + constraint + "'QR_CODE_SCAN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SCAN_VALUE' TEXT UNIQUE ," + // 1: scanValue
                "'SCAN_DATE' INTEGER," + // 2: scanDate
                "'IS_FAVORITE' INTEGER);"); // 3: isFavorite
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, QrCodeScan entity) {
        // Clearing first matters because the statement is reused: a null field below is skipped
        // and must end up as SQL NULL, not the previous entity's value.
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
            stmt.bindLong(3, scanDate);
        }

        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            // Booleans go in as 1 or 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(4, isFavorite ? 1L : 0L);
        }
    }

    /** Reads the key column. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Reads a whole entity. */
    @Override
    public QrCodeScan readEntity(Cursor cursor, int offset) {
        // isNull is checked per column so NULL stays null; offset is the index of this entity's
        // first column in the cursor.
        QrCodeScan entity = new QrCodeScan( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // scanValue
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // scanDate
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isFavorite
        );
        return entity;
    }

    /** Reads the columns into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, QrCodeScan entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScanValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setScanDate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIsFavorite(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    }

    /** Stores the generated row id as the entity's id. */
    @Override
    protected Long updateKeyAfterInsert(QrCodeScan entity, long rowId) {
        // rowId is what SQLite assigned on insert; storing it in the entity gives it the key that
        // getKey returns afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** Returns the entity's id or null. */
    @Override
    public Long getKey(QrCodeScan entity) {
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
