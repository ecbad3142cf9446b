/*
 * Walks the start-search screen from a phone already on the main screen, with its fix at the city
 * hall. Typing a keyword fills the suggestion list, and a suggestion runs a name search. A result
 * is then previewed and set as the start, and the current-position button brings the fix's name
 * back. The second test writes three recent starts through DbHelper, previews one, then removes
 * that row and afterwards all the rest through RecentpoiRemoveActivity.
 */
package com.galtevik.app.galtevik_customer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.Phone;
import com.galtevik.app.galtevik_customer.database.DbHelper;
import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching a start (autocomplete, name search, preview, recent starts) and editing recent starts. */
@RunWith(RobolectricTestRunner.class)
public class SearchPoiActivityTest {

    /**
     * Both tests start here: the main screen, with the fix near the city hall named as the start.
     */
    private Phone mainScreen() throws Exception {
        Phone phone = new Phone(false).startOnMainScreen(false);
        phone.startHere(36.99102, 127.92591, "충주시청");
        return phone;
    }

    @Test
    public void aStartIsFoundByAutocompleteAndNameSearchPreviewedAndSet() throws Exception {
        Phone phone = mainScreen();
        phone.tap("btnStart");
        phone.runUntilOn(SearchPoiActivity.class);

        ((EditText) phone.view("etSearch")).setText("교통");
        final ListView suggestions = phone.view("lvAutoComplete");
        // Suggestions arrive asynchronously, so the test waits until the adapter exists and holds
        // exactly one match.
        phone.runUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);
        assertEquals("한국교통대학교", suggestions.getAdapter().getItem(0));
        phone.tapRow("lvAutoComplete", 0);
        final ListView results = phone.view("lvPoi");
        phone.runUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        // Tapping a result fills the preview and stays on the search screen.
        phone.tapRow("lvPoi", 0);
        assertEquals("한국교통대학교", ((TextView) phone.view("tvFindName")).getText().toString());

        phone.tap("btnSetPoi");
        phone.runUntilOn(MainActivity.class);
        assertEquals("한국교통대학교", ((Button) phone.view("btnStart")).getText().toString());
        // The chosen start is stored as text with six decimals of latitude.
        assertEquals("37.009700", TmapHelper.getInstance().getStartLatitude());

        // "Current position" names the fix as the start again.
        phone.tap("btnStart");
        phone.runUntilOn(SearchPoiActivity.class);
        phone.tap("btnCurPos");
        phone.runUntilOn(MainActivity.class);
        // The name arrives after a lookup, so the test waits for it instead of asserting at once.
        phone.runUntil(() -> "충주시청".equals(((Button) phone.view("btnStart")).getText().toString()));
    }

    @Test
    public void recentStartsAreOfferedAndCanBeRemoved() throws Exception {
        Phone phone = mainScreen();
        // Rows are written straight to the database before the search screen opens, which is where
        // the recent list is read.
        DbHelper.getInstance().insertStart("충주역", "충북 충주시 봉방동 1-1", "127.94500", "36.97590");
        DbHelper.getInstance().insertStart("탄금대", "충북 충주시 칠금동 1", "127.90690", "36.99920");
        DbHelper.getInstance().insertStart("호암지", "충북 충주시 호암동 10", "127.93520", "36.96630");
        phone.tap("btnStart");
        phone.runUntilOn(SearchPoiActivity.class);
        ListView recent = phone.view("lvRecentStart");
        assertEquals(3, recent.getAdapter().getCount());

        // No display order is assumed: the wanted row is found by scanning, and row stays -1 if
        // the name is absent.
        int row = -1;
        for (int i = 0; i < 3; i++) {
            if ("탄금대".equals(((com.dalrania.layer.PoiItem) recent.getAdapter().getItem(i)).getName())) row = i;
        }
        phone.tapRow("lvRecentStart", row);
        assertEquals("탄금대", ((TextView) phone.view("tvFindName")).getText().toString());

        // Remove one chosen row, then all the rest.
        phone.tap("btnEditRecentStart");
        phone.runUntilOn(RecentpoiRemoveActivity.class);
        // With nothing chosen, the remove button is inactive.
        assertFalse(((Button) phone.view("btnRRRemove")).isActivated());
        // The same index is tapped on the remove list, so the test relies on that list showing
        // recent starts in the same order.
        phone.tapRow("lvRRRemove", row);
        phone.tap("btnRRRemove");
        phone.runUntilOn(SearchPoiActivity.class);
        // The list view is looked up again after returning to the search screen.
        recent = phone.view("lvRecentStart");
        assertEquals(2, recent.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertFalse("탄금대".equals(((com.dalrania.layer.PoiItem) recent.getAdapter().getItem(i)).getName()));
        }

        phone.tap("btnEditRecentStart");
        phone.runUntilOn(RecentpoiRemoveActivity.class);
        // The select-all box marks every remaining row for removal.
        phone.tap("cbRRAllRemove");
        phone.tap("btnRRRemove");
        phone.runUntilOn(SearchPoiActivity.class);
        assertEquals(0, ((ListView) phone.view("lvRecentStart")).getAdapter().getCount());
        // Once the list is empty, the edit button turns inactive.
        assertFalse(((Button) phone.view("btnEditRecentStart")).isActivated());
    }
}
