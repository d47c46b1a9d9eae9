/*
 * Ties the three scan and module tables into one schema. The static helper creates their tables,
 * and OpenHelper passes SCHEMA_VERSION to SQLiteOpenHelper and builds the tables on a new
 * database. An instance registers the three DAO classes so that each session it opens can look up
 * their configs.
 */
package de.milerex.apps.zix0e9.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends de.greenrobot.dao.AbstractDaoMaster {
    public final static int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PreviewScanDao.createTable(db, ifNotExists);
        QrCodeScanDao.createTable(db, ifNotExists);
        ModuleUpdatedAtDao.createTable(db, ifNotExists);
    }
    
    /** Helper to create tables using DAOs. */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means a plain CREATE TABLE; SQLiteOpenHelper calls onCreate only for a newly
            // created database, so no existence check is needed.
            createAllTables(db, false);
        }
    }
    
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PreviewScanDao.class);
        registerDaoClass(QrCodeScanDao.class);
        registerDaoClass(ModuleUpdatedAtDao.class);
    }
    
    /**
     * Uses the Session identity scope; the overload below lets callers pick another. Both share
     * this master's database and config map.
     */
    public DaoSession newSession() {
        return new DaoSession(db, de.greenrobot.dao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(de.greenrobot.dao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
