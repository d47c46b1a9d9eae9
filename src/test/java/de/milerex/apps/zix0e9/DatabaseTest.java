/*
 * Checks the app's SQLite schema under Robolectric. Opening the app's database by name must show
 * the three greenDAO tables at schema version 1. DatabaseHelper.onUpgrade from 1 to 2, run on a
 * hand-built database that has only the preview table, must add the missing tables and keep the
 * existing rows.
 */
package de.milerex.apps.zix0e9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.milerex.apps.zix0e9.database.DatabaseHelper;
import de.milerex.apps.zix0e9.database.dao.PreviewScanDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database: the greenDAO tables on a fresh install, and the upgrade from schema 1. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // sqlite_master also lists SQLite's and Android's own tables, so the names are checked
        // with containsAll, not with equality.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void theAppCreatesTheTablesAndTheUpgradeFromSchema1AddsTheMissingOnes() {
        // The tables must already exist when this file is opened, so only the app's own start can
        // have made them.
        SQLiteDatabase installed = RuntimeEnvironment.getApplication().openOrCreateDatabase("apptitan-db", 0, null);
        assertTrue(tables(installed).containsAll(List.of("MODULE_UPDATED_AT", "PREVIEW_SCAN", "QR_CODE_SCAN")));
        assertEquals(1, installed.getVersion());
        installed.close();

        // a database of schema 1 that has only the preview scans
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("old-db", 0, null);
        // With false as its second argument, greenDAO's createTable issues a plain CREATE TABLE
        // without IF NOT EXISTS.
        PreviewScanDao.createTable(old, false);
        old.execSQL("INSERT INTO PREVIEW_SCAN (SCAN_VALUE, APP_NAME, SCAN_DATE, IS_FAVORITE) VALUES (?, ?, ?, ?)",
                new Object[] {"weihnachtsmarkt-vorschau-1200", "Weihnachtsmarkt Vorschau", 1700000000000L, 1});
        old.setVersion(1);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "old-db", null);

        // onUpgrade is called directly on the open database, bypassing SQLiteOpenHelper's version
        // handling.
        helper.onUpgrade(old, 1, 2);
        assertTrue(tables(old).containsAll(List.of("MODULE_UPDATED_AT", "PREVIEW_SCAN", "QR_CODE_SCAN")));
        // run again over the tables it made: they and their rows stay
        helper.onUpgrade(old, 1, 2);
        try (Cursor c = old.rawQuery("SELECT APP_NAME FROM PREVIEW_SCAN", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Weihnachtsmarkt Vorschau", c.getString(0));
        }
        old.close();
    }
}
