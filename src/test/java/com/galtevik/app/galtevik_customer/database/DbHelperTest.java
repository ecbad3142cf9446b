/*
 * Fills the start, arrive and history lists with DbHelper, then runs each trim, load and
 * notice-read call at least once. After that it forces garbage collection and fails if CloseGuard
 * reports a cursor that was never closed.
 */
package com.galtevik.app.galtevik_customer.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

/** The local lists: every read and write releases what it opened. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void everyListClosesItsCursors() {
        DbHelper db = DbHelper.getInstance();
        db.open(RuntimeEnvironment.getApplication());
        // Adds 22 rows to each list, then repeats a start row and a history id, so the trims and
        // loads see full lists and duplicates.
        for (int i = 0; i < 22; i++) {
            db.insertStart("충주역 " + i, "충북 충주시 봉방동 1-1", "127.94500", "36.97590");
            db.insertArrive("충주시청 " + i, "충북 충주시 금릉동 1", "127.92590", "36.99100");
            db.insertHistory("2026121709000000" + i, "충주역", "", "127.94500", "36.97590", "충주시청", "", "127.92590", "36.99100", "충북32바1234", "", "", "");
        }
        db.insertStart("충주역 0", "충북 충주시 봉방동 1-1", "127.94500", "36.97590");
        db.insertHistory("20261217090000000", "충주역", "2026-12-17 09:00:00", "127.94500", "36.97590", "충주시청", "", "127.92590", "36.99100", "충북32바1234", "", "", "");
        db.trimStart();
        db.trimArrive();
        db.trimHistory();
        db.loadStart();
        db.loadArrive();
        db.loadHistory();
        db.loadFriend();
        // The same notice is marked read twice, then one read notice and one unread notice are
        // checked.
        db.insertNoticeRead("20261201090000", "2");
        db.insertNoticeRead("20261201090000", "2");
        db.isNoticeRead("20261201090000", "2");
        db.isNoticeRead("20261201090000", "3");

        int leaks = 0;
        // Repeated GC and finalization let unclosed cursors be finalized, so CloseGuard records
        // them.
        for (int i = 0; i < 5; i++) {
            System.gc();
            System.runFinalization();
        }
        // Only errors whose message mentions Cursor count as leaks.
        for (Throwable error : ShadowCloseGuard.getErrors()) {
            if (error.getMessage().contains("Cursor")) leaks++;
        }
        assertEquals("cursors and windows left open", 0, leaks);
    }
}
