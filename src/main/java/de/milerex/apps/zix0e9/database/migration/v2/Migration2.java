/*
 * Migrates the schema from version 1 to 2 by running the shared BaseMigration steps. It reports 2
 * as the resulting version and ends the chain by returning no next migration.
 */
package de.milerex.apps.zix0e9.database.migration.v2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.milerex.apps.zix0e9.database.migration.Migration;

/**
 * Migration 2
 *
 */
public class Migration2 extends BaseMigration {


    @Override
    public int migrate(Context context, SQLiteDatabase db, int version) {
        super.performMigration(context, db, version);
        return this.getTargetVersion();
    }

    @Override
    public int getVersion() {
        return 1;
    }


    public int getTargetVersion() {
        return 2;
    }


    @Override
    public Migration getNext() {
        return null;
    }
}
