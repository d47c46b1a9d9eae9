/*
 * Opens the app's database through the generated helper and sends schema upgrades to migration
 * classes, choosing the migration by the target version rather than the old one.
 */
package de.milerex.apps.zix0e9.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.milerex.apps.zix0e9.database.dao.DaoMaster;
import de.milerex.apps.zix0e9.database.migration.v2.Migration2;

/**
 * Helper to handle migrations
 *
 */
public class DatabaseHelper extends DaoMaster.OpenHelper {


    /**
     * Kept from the constructor because migrations need a Context, which onUpgrade does not
     * receive.
     */
    private Context context = null;


    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // get version update path
        switch (newVersion) {
            case 2:
                new Migration2().migrate(this.context, db, oldVersion);
                break;
            default:
                break;
        }
    }
}
