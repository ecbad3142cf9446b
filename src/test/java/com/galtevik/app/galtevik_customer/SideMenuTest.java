/*
 * Drives the app's side menu through Phone, one job per test. Each test builds a fresh Phone on
 * the main screen, answering the update prompt at start, then opens a menu row. It checks what the
 * screen shows, the intents handed on to other apps, rows written through DbHelper, and what
 * gateway returns for ConfigInfo. Each test must call mainScreen first, because the shared phone
 * field it sets is what close() shuts down after the test.
 */
package com.galtevik.app.galtevik_customer;

import static com.galtevik.app.galtevik_customer.Activity.IntroRestoreTest.gateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.Activity.CustomersupportActivity;
import com.galtevik.app.galtevik_customer.Activity.HistoryActivity;
import com.galtevik.app.galtevik_customer.Activity.HistoryRemoveActivity;
import com.galtevik.app.galtevik_customer.Activity.NoticeActivity;
import com.galtevik.app.galtevik_customer.Activity.NotifylistActivity;
import com.galtevik.app.galtevik_customer.Activity.StipulationlistActivity;
import com.galtevik.app.galtevik_customer.Activity.WebviewActivity;
import com.galtevik.app.galtevik_customer.database.DbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The side menu's jobs, each from the main screen as the user opens it. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    private Phone phone;

    /**
     * Stores the phone in the field before returning it, so close() can reach it. toStore picks
     * the update prompt's left button (to the store) or its right one.
     */
    private Phone mainScreen(Phone fresh, boolean toStore) throws Exception {
        return phone = fresh.startOnMainScreen(toStore);
    }

    /**
     * Steps the app until exactly count intents have been handed on, then returns the last one, so
     * handedOn(1) is the first. If a second intent lands before the size is checked, size never
     * equals count, and runUntil fails after 30 s with the screen's texts. Calling again with a
     * count already reached returns at once.
     */
    private Intent handedOn(int count) throws Exception {
        phone.runUntil(() -> phone.handedOn.size() == count);
        return phone.handedOn.get(count - 1);
    }

    /**
     * Pauses, stops and destroys every screen the test left open.
     */
    @After
    public void close() {
        phone.close();
    }

    @Test
    public void historyListsPastCallsAndDeletesChosenOnesOrAll() throws Exception {
        mainScreen(new Phone(false), false);
        // The three rows are written after the main screen is up and before the history screen is
        // opened, so that screen finds all three when it is created.
        DbHelper.getInstance().insertHistory("20261201093000001", "충주시청", "20261201094210", "127.9259", "36.9910", "충주역",
                "20261201095020", "127.9450", "36.9759", "충북32바1234", "쏘나타", "김민수", "01098765432");
        DbHelper.getInstance().insertHistory("20261202100000002", "탄금대", "20261202101000", "127.9069", "36.9992", "호암지",
                "20261202102500", "127.9352", "36.9663", "충북31아5678", "K5", "이서연", "01087654321");
        DbHelper.getInstance().insertHistory("20261203110000003", "충주역", "20261203111000", "127.9450", "36.9759", "충주시청",
                "20261203112000", "127.9259", "36.9910", "충북33사9012", "그랜저", "박준호", "01076543210");
        phone.menu(0, HistoryActivity.class);
        assertEquals(3, ((ListView) phone.view("lvHHistory")).getAdapter().getCount());
        assertTrue(phone.texts().contains("충북32바1234"));

        // Selecting row 0 and removing it returns to the history list, which drops from 3 rows to
        // 2.
        phone.tap("btnEditHistory");
        phone.runUntilOn(HistoryRemoveActivity.class);
        phone.tapRow("lvHRHistory", 0);
        phone.tap("btnHRRemove");
        phone.runUntilOn(HistoryActivity.class);
        assertEquals(2, ((ListView) phone.view("lvHHistory")).getAdapter().getCount());

        // The all-remove box deletes the last two, so the empty-history view shows and the edit
        // button is no longer activated.
        phone.tap("btnEditHistory");
        phone.runUntilOn(HistoryRemoveActivity.class);
        phone.tap("cbHRAllRemove");
        phone.tap("btnHRRemove");
        phone.runUntilOn(HistoryActivity.class);
        assertTrue(phone.view("llHHistoryNo").isShown());
        assertFalse(phone.view("btnEditHistory").isActivated());
    }

    /** The phone book: content://com.android.contacts/data/N is contact N. */
    public static class PhoneBook extends ContentProvider {
        /**
         * The last segment of the queried URI indexes this array, so data/1 is the second pair.
         * The test picks only indexes 0 to 2.
         */
        static final String[][] PEOPLE = { { "엄마", "010-1111-2222" }, { "아빠", "+82-10-3333-4444" }, { "동생", "010-5555-6666" },
                { "친구", "010-7777-8888" } };

        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row with the name first and the number second. MatrixCursor.addRow throws if
         * the caller's projection does not have exactly two columns. A segment that is not a
         * number, or one beyond index 3, throws as well.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] person = PEOPLE[Integer.parseInt(uri.getLastPathSegment())];
            cursor.addRow(new Object[] { person[0], person[1] });
            return cursor;
        }
        /**
         * Only query answers; the other calls return null or 0 and change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void safetyContactsComeFromThePhoneBookUpToThreeAndReachTheServer() throws Exception {
        // Registered under the contacts authority before the app starts, so contact picks that the
        // app resolves land in PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        mainScreen(new Phone(false), false);
        phone.menu(1, NotifylistActivity.class);
        // For people 0 to 2, each tap hands on a pick intent, answered with data/0, data/1 and
        // data/2. The fourth tap comes with three friends already listed, so the loop stops
        // without waiting for an intent.
        for (int person = 0; person < 4; person++) {
            phone.tap("btnNLAddFriend");
            if (person == 3) {
                break;
            }
            Intent pick = handedOn(person + 1);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            phone.answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/" + person)));
        }
        ListView friends = phone.view("lvNLFriend");
        assertEquals(3, friends.getAdapter().getCount());
        assertFalse(phone.view("btnNLAddFriend").isActivated());
        // After 200 ms with nothing happening, the count is still 3, which proves the fourth tap
        // handed nothing on.
        phone.runUntilIdle(200);
        assertEquals(3, phone.handedOn.size());
        // The second person's "+82-10-3333-4444" shows as 01033334444: the +82 prefix becomes a
        // leading 0 and the dashes are gone.
        assertEquals("아빠(01033334444)", ((TextView) friends.getAdapter().getView(1, null, friends).findViewById(R.id.tvNotifyfriendName)).getText().toString());

        // Remove the third, switch on the automatic notice, and go back: the list goes to the server.
        friends.getAdapter().getView(2, null, friends).findViewById(R.id.btnNotifyfriendDelete).performClick();
        // The row's own delete button removes the third friend, and the step waits until the
        // adapter holds 2 rows.
        phone.runUntil(() -> friends.getAdapter().getCount() == 2);
        ((CheckBox) phone.view("cbNLAutoNotify")).setChecked(true);
        phone.tap("btnNLListback");
        phone.runUntilOn(MainActivity.class);
        String json = "{\"callType\":\"1\",\"noty_dt\":\"\"}";
        // Polls the ConfigInfo answer until its safeTnoList holds two entries, since the list is
        // sent after leaving the screen.
        phone.runUntil(() -> gateway("ConfigInfo", json).getJSONArray("safeTnoList").length() == 2);
        // Only the first two people remain, with numbers reduced to digits and the number before
        // the name in each object.
        assertEquals("[{\"tno\":\"01011112222\",\"name\":\"엄마\"},{\"tno\":\"01033334444\",\"name\":\"아빠\"}]",
                gateway("ConfigInfo", json).getJSONArray("safeTnoList").toString());
    }

    @Test
    public void noticesAreBoldUntilOpenedAndTheBannerShowsTheNewest() throws Exception {
        mainScreen(new Phone(false), false);
        // The main screen's banner already holds the newest notice's time and message.
        assertEquals("20261201090000", ((TextView) phone.view("tvNotyTitle")).getText().toString());
        assertEquals("연말 심야 배차 안내", ((TextView) phone.view("tvNotyMsg")).getText().toString());
        phone.menu(2, NoticeActivity.class);
        ListView notices = phone.view("lvNNotice");
        assertEquals(2, notices.getAdapter().getCount());
        TextView title = notices.getAdapter().getView(0, null, notices).findViewById(R.id.tvNCTitle);
        // An unread title carries exactly one StyleSpan.
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), StyleSpan.class).length);

        phone.tapRow("lvNNotice", 0);
        WebviewActivity page = phone.runUntilOn(WebviewActivity.class);
        // The page URL carries the tapped notice's ins_dt and hst_seq.
        assertEquals("https://www.notice-main.example/infoNoticeContent.do?ins_dt=20261201090000&hst_seq=2",
                shadowOf((WebView) page.findViewById(R.id.wvW)).getLastLoadedUrl());
        phone.tap("btnWListback");
        phone.runUntilOn(NoticeActivity.class);
        // getView with no view to reuse builds a fresh row, so the title reflects the read state.
        // Once read, it is either plain text or has no StyleSpan.
        title = notices.getAdapter().getView(0, null, notices).findViewById(R.id.tvNCTitle);
        assertFalse(title.getText() instanceof Spanned && ((Spanned) title.getText()).getSpans(0, title.length(), StyleSpan.class).length > 0);
    }

    @Test
    public void eachTermOfServiceOpensItsPage() throws Exception {
        mainScreen(new Phone(false), false);
        phone.menu(3, StipulationlistActivity.class);
        assertEquals(4, ((ListView) phone.view("lvSLService")).getAdapter().getCount());
        // Row 2 of the four terms opens its own page in the web view screen.
        phone.tapRow("lvSLService", 2);
        WebviewActivity page = phone.runUntilOn(WebviewActivity.class);
        assertEquals("https://www.taxi-terms.example/app/terms/개인정보취급방침.html",
                shadowOf((WebView) page.findViewById(R.id.wvW)).getLastLoadedUrl());
    }

    @Test
    public void customerSupportCallsMailsShowsTheLicenceAndChecksForUpdates() throws Exception {
        mainScreen(new Phone(false), false);
        phone.menu(4, CustomersupportActivity.class);
        // Row 0 hands on a tel: intent, and row 1 hands on a mailto: intent.
        phone.tapRow("lvCSCustomer", 0);
        assertEquals("tel:1500-0009", handedOn(1).getData().toString());
        phone.tapRow("lvCSCustomer", 1);
        assertEquals(Intent.ACTION_SENDTO, handedOn(2).getAction());
        assertEquals("mailto:help@alpha-cab.example", handedOn(2).getData().toString());

        phone.tapRow("lvCSLicense", 0);
        WebviewActivity page = phone.runUntilOn(WebviewActivity.class);
        assertEquals("https://www.taxi-support.example/app/오픈소스라이센스.html",
                shadowOf((WebView) page.findViewById(R.id.wvW)).getLastLoadedUrl());
        phone.tap("btnWListback");
        phone.runUntilOn(CustomersupportActivity.class);

        // This app (version 1) is older than the store's (2): the prompt leads to the store page.
        phone.tapRow("lvCSLicense", 1);
        // The check opens a dialog, and its left button hands on the store page as the third
        // intent.
        phone.runUntil(() -> phone.dialog() != null);
        phone.tap("btnLeft");
        assertEquals("https://play.google.com/store/apps/details?id=com.galtevik.android.chungjucall", handedOn(3).getData().toString());

        // With this version in the store, the check says there is nothing to update.
        System.setProperty("stubs.com.galtevik.android.chungjucall", "1,1.0");
        // With the store reporting version 1, a second check shows a toast instead of the dialog.
        phone.tapRow("lvCSLicense", 1);
        phone.runUntil(() -> "업데이트할 내용이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        System.clearProperty("stubs.com.galtevik.android.chungjucall");
    }

    @Test
    public void theUpdatePromptAtStartLeadsToTheStore() throws Exception {
        // With toStore true, the prompt at start is answered with its left button, so the first
        // handed-on intent is the store page.
        mainScreen(new Phone(false), true);
        assertEquals("https://play.google.com/store/apps/details?id=com.galtevik.android.chungjucall", handedOn(1).getData().toString());
    }

    @Test
    public void theDrawerOpensAndClosesTheCallCentreIsCalledAndBackTwiceLeaves() throws Exception {
        mainScreen(new Phone(false), false);
        DrawerLayout drawer = phone.view("dlMain");
        phone.tap("btnMenu");
        // computeScroll advances the drawer's slide on each check of the condition, so the open
        // state can be reached while the looper is stepped.
        phone.runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(phone.view("llMenu"));
        });
        // Back with the drawer open closes the drawer, and the main screen stays.
        phone.top().onBackPressed();
        phone.runUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(phone.view("llMenu"));
        });

        // Row 5 hands on a direct call to the call centre.
        phone.tapRow("lvMenu", 5);
        Intent call = handedOn(1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1500-0009", call.getData().toString());

        // The first back only shows the toast, and a second back finishes the screen.
        phone.top().onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.top().isFinishing());
        phone.top().onBackPressed();
        assertTrue(phone.top().isFinishing());
    }
}
