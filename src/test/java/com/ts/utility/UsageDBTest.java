/*
 * Checks the usageDB key-value store against a file in the app's files directory, set through its
 * static dbPath before each test. A read creates a missing key with its default, an update
 * replaces it, and extra rows for one key don't change what is read.
 */
package com.ts.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UsageDBTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        usageDB.dbPath = new File(context.getFilesDir(), "usage.sqlite").getPath();
    }

    @Test
    public void storedValueComesBack() {
        // Reading first creates the row, so updateValue has one to change.
        usageDB.getValue("userid", "");
        usageDB.updateValue("userid", "alice");
        assertEquals("alice", usageDB.getValue("userid", ""));
    }

    @Test
    public void missingKeyGivesDefaultAndIsCreated() {
        assertEquals("1", usageDB.getValue("bonustnotification", "1"));
        // created with the first default, so a later default does not replace it
        assertEquals("1", usageDB.getValue("bonustnotification", "0"));
        assertEquals("x", usageDB.getValue("other", "x"));
    }

    @Test
    public void duplicateRowsKeepTheStoredValue() {
        usageDB.getValue("gameid", "");
        SQLiteDatabase db = usageDB.getDatabase();
        // A second row for the same key is written straight into the table, and the handle is
        // closed before usageDB opens the file again.
        db.execSQL("INSERT INTO keyvalue VALUES(null, ?, ?)", new Object[] {"gameid", "g42"});
        db.close();
        assertEquals("g42", usageDB.getValue("gameid", ""));
        assertEquals("g42", usageDB.getValue("gameid", ""));
    }
}
