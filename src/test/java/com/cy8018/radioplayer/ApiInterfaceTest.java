/*
 * Calls the directory client directly against the server that AppRule starts, using synchronous
 * execute calls, and checks the names that come back. Each test gets a new server from the rule.
 * The tests cover the search filters, ordering, offset and limit, name matching, hiding of broken
 * stations and the click counter.
 */
package com.cy8018.radioplayer;

import static org.junit.Assert.assertEquals;

import com.cy8018.radioplayer.api.ApiInterface;
import com.cy8018.radioplayer.model.ClickResultJsonObject;
import com.cy8018.radioplayer.model.StationJsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ApiInterfaceTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void searchHoldsEveryGivenFieldThenOrdersAndLimits() throws IOException {
        ApiInterface api = app.api();
        // The country "de" and the language "GERMAN" are in a different case from each other and
        // from the stored codes, yet both stations match, so these filters ignore case.
        assertEquals(Arrays.asList("Bavaria Pop Radio", "Hamburg Harbour Rock"),
                names(api.searchStation(null, "de", null, "GERMAN", "rock", "votes", "true", 0, 10).execute().body()));
        // With offset 1 and limit 1, the first station of the same ranking is skipped and only the
        // second comes back. A null language leaves that filter out.
        assertEquals(Arrays.asList("Hamburg Harbour Rock"),
                names(api.searchStation(null, "DE", null, null, "rock", "votes", "true", 1, 1).execute().body()));
    }

    @Test
    public void byNameFindsPartOfTheName() throws IOException {
        // The lower-case "radio" matches both at the start and at the end of a name, so name
        // matching finds a part of the name and ignores case. The "false" argument keeps them in
        // plain name order.
        assertEquals(Arrays.asList("Bavaria Pop Radio", "Radio Paris Chanson"),
                names(app.api().getStationListByName("radio", 10, "name", "false").execute().body()));
    }

    @Test
    public void stationListHidesBrokenStationsWhenAsked() throws IOException {
        List<StationJsonObject> all = app.api().getStationList(100, 0, "clickcount", "true", "false").execute().body();
        List<StationJsonObject> working = app.api().getStationList(100, 0, "clickcount", "true", "true").execute().body();
        // The two calls differ only in their last argument. With "false" all 10 stations come back
        // and the most clicked, Dead Air Oldies, comes first. With "true" that station is dropped,
        // leaving 9.
        assertEquals(10, all.size());
        assertEquals("Dead Air Oldies", all.get(0).name);
        assertEquals(9, working.size());
        assertEquals("Texas Country Hits", working.get(0).name);
    }

    @Test
    public void clickCounterCountsKnownStationsOnly() throws IOException {
        ApiInterface api = app.api();
        StationJsonObject station = api.getStationListByName("Tokyo", 1, "name", "false").execute().body().get(0);
        ClickResultJsonObject click = api.increaseClickCounter(station.stationuuid).execute().body();
        assertEquals("true", click.ok);
        assertEquals(station.url, click.url);
        // The counter persists on the server, so a second lookup reads the old count plus one.
        assertEquals(station.clickcount + 1, api.getStationListByName("Tokyo", 1, "name", "false").execute().body().get(0).clickcount);
        // An unknown uuid still gets a readable body, with ok set to "false" rather than an HTTP
        // failure.
        assertEquals("false", api.increaseClickCounter("no-such-station").execute().body().ok);
    }

    private static List<String> names(List<StationJsonObject> stations) {
        return stations.stream().map(station -> station.name).collect(Collectors.toList());
    }
}
