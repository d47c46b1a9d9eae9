package de.milerex.apps.zix0e9.database.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Gain basic methods for migration
 *
 */
public interface Migration {

    /**
     * Migrate
     *
     * @param context Context to use
     * @param db Device db to SQL
     * @param version Actual db schema version
     *
     * @return int
     */
    public int migrate(Context context, SQLiteDatabase db, int version);


    /**
     * Get db schema number
     *
     * @return int
     */
    public int getVersion();


    /**
     * Get migration to execute
     *
     * @return Migration
     */
    public Migration getNext();
}
