/*
 * Checks TmapClient's name search, around search, reverse geocoding, autocomplete and route lookup
 * against the server that Stubs.start() brings up, whose answers come from its places data. Before
 * every test the server is started and AppConfig is initialised with the Robolectric application.
 * Each check then calls the client and compares its parsed results, or its null and empty returns,
 * with known places. The last test changes the static host and request listener to make requests
 * fail.
 */
package com.dalrania.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtevik.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import java.util.ArrayList;

/** The map API client against the map API stand-in and its data file (stubs/data/places.csv). */
@RunWith(RobolectricTestRunner.class)
public class TmapClientTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own client.
     */
    private final TmapClient client = new TmapClient();

    /**
     * Runs before each test, so every client call below has a server and a configured AppConfig
     * behind it.
     */
    @Before
    public void pointAtTheStub() throws Exception {
        Stubs.start();
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nameSearchRanksExactThenPrefixThenContained() throws Exception {
        // The expected order is the exact name first, then names that start with the query, then
        // names that only contain it; the second argument caps how many come back.
        ArrayList<PoiItem> pois = client.searchPois("충주역", 20);
        assertEquals("충주역", pois.get(0).getName());
        assertEquals("충주역 1번 출구", pois.get(1).getName());
        assertEquals(36.9759, pois.get(0).getPoint().getLatitude(), 1e-6);
        // The address is joined from parts of the place's record, and a missing part appears as
        // the text null, which this check pins down.
        assertEquals("충북 충주시 봉방동 null", pois.get(0).getAddress());
        assertEquals("1", pois.get(0).secondNo);
        // With a cap of 2 the list is cut to two, even though more names contain the query.
        assertEquals(2, client.searchPois("충주", 2).size());
        assertTrue(client.searchPois("없는장소", 20).isEmpty());
    }

    @Test
    public void aroundSearchIsNearestFirstWithinTheRadiusInKm() throws Exception {
        GeoPoint cityHall = new GeoPoint(36.99100, 127.92590);
        // Searches around the city hall with an empty name filter; the loop below shows the third
        // argument is the radius in kilometres, since every distance must stay within 1.0.
        ArrayList<PoiItem> pois = client.searchPoisByName(cityHall, "", 1, 30);
        assertEquals("충주시청", pois.get(0).getName());
        // Distances come back as text with three decimals, so the place at the search point itself
        // reads 0.000.
        assertEquals("0.000", pois.get(0).radius);
        // Each distance must be no smaller than the one before it and inside the 1 km radius,
        // which proves nearest-first order.
        for (int i = 1; i < pois.size(); i++) {
            double km = Double.parseDouble(pois.get(i).radius);
            assertTrue(km >= Double.parseDouble(pois.get(i - 1).radius) && km <= 1.0);
        }
        // A point with no place inside the radius gives null, not an empty list.
        assertNull(client.searchPoisByName(new GeoPoint(36.5, 127.5), "", 1, 30));
    }

    @Test
    public void reverseGeocodingNamesTheNearestAddressAndCloseBuilding() throws Exception {
        // The point is a few metres from the hall, so both the nearest address and the building
        // name are filled in.
        AddressInfo atHall = client.reverseGeocode(36.99105, 127.92592, "A04");
        assertEquals("충청북도 충주시 금릉동 1", atHall.fullAddress);
        assertEquals("충주시청", atHall.buildingName);
        // About 0.002 degrees of latitude (over 200 m) north of the hall, an address still comes
        // back but no building is named.
        AddressInfo nearby = client.reverseGeocode(36.99300, 127.92590, "A04");
        assertNull(nearby.buildingName);
        // Far from any known place the result is null instead of an AddressInfo.
        assertNull(client.reverseGeocode(40.0, 127.0, "A04"));
    }

    @Test
    public void autoCompleteListsNamesStartingWithThenHoldingTheKeyword() throws Exception {
        // Names starting with the keyword come before names that only hold it, and exactly two
        // names match this one.
        ArrayList<String> words = client.autoComplete("충주역");
        assertEquals("충주역", words.get(0));
        assertEquals(2, words.size());
        // A keyword found in the middle of a name still matches.
        assertTrue(client.autoComplete("시청").contains("충주시청"));
    }

    @Test
    public void routeGivesTimeAndFareFromItsLength() throws Exception {
        Document doc = client.findRoute(new GeoPoint(36.99100, 127.92590), new GeoPoint(36.97590, 127.94500));
        int metres = Integer.parseInt(doc.getElementsByTagName("tmap:totalDistance").item(0).getTextContent());
        // The route length must be about 2,400 m, within 50 m either way.
        assertEquals(2400, metres, 50);
        // Time is the length at 30 km/h, i.e. metres divided by 30/3.6 m/s; 2,400 m gives 288 s,
        // allowing 1 s of rounding.
        assertEquals(Math.round(metres / (30 / 3.6)), Long.parseLong(doc.getElementsByTagName("tmap:totalTime").item(0).getTextContent()), 1);
        // 3,300 for the first 2 km, then 100 for each started 132 m.
        long fare = 3300 + 100 * (long) Math.ceil((metres - 2000) / 132.0);
        // Worked example: 2,400 m leaves 400 m past 2 km, 400/132 rounds up to 4 steps, so the
        // fare is 3,300 + 400 = 3,700, within 100.
        assertEquals(fare, Long.parseLong(doc.getElementsByTagName("tmap:taxiFare").item(0).getTextContent()), 100);
        // The route geometry must begin at the start point, written longitude first with six
        // decimals.
        assertTrue(doc.getElementsByTagName("coordinates").item(0).getTextContent().startsWith("127.925900,36.991000 "));
    }

    @Test
    public void aRequestThatCannotBeOpenedGivesNothingWhileAListenerIsSet() throws Exception {
        final ArrayList<String> heard = new ArrayList<String>();
        // The listener records the method name of each request the client reports.
        TmapClient.requestListener = (method, code, url) -> heard.add(method);
        // An unknown host makes every request fail to open.
        TmapClient.setHost("nohost");
        try {
            // A failed request yields an empty list for autocomplete and null for a route, not an
            // exception.
            assertTrue(client.autoComplete("충주").isEmpty());
            assertNull(client.findRoute(new GeoPoint(36.99100, 127.92590), new GeoPoint(36.97590, 127.94500)));
            // The listener heard nothing for the requests that could not be opened.
            assertTrue(heard.isEmpty());
        } finally {
            // The listener is static, so it is cleared in finally to keep later tests from
            // inheriting it.
            TmapClient.requestListener = null;
        }
    }
}
