package de.milerex.apps.zix0e9.database.migration.v2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.milerex.apps.zix0e9.database.dao.DaoMaster;
import de.milerex.apps.zix0e9.database.migration.Migration;

/**
 * Base of the migrations to schema version 2
 *
 */
public abstract class BaseMigration implements Migration {


    /**
     * Brings the database from the given schema version to the current greenDAO schema by
     * creating the tables the older schema lacks; existing tables and their rows are kept.
     *
     * @param context Context to use
     * @param db Device db to SQL
     * @param version Actual db schema version
     */
    protected void performMigration(Context context, SQLiteDatabase db, int version) {
        // ifNotExists makes every statement CREATE TABLE IF NOT EXISTS, so it can run from any
        // version and repeatedly; columns missing from existing tables are not added.
        DaoMaster.createAllTables(db, true);
    }
}
