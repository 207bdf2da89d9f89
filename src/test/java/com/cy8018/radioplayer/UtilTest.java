/*
 * Unit tests for helpers that need no running app: ListConverter turning a string list into JSON
 * and back, CountryUtil's flag emoji, StationData crossing a Parcel, and StationUtil's description
 * text.
 */
package com.cy8018.radioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.cy8018.radioplayer.db.ListConverter;
import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.util.CountryUtil;
import com.cy8018.radioplayer.util.StationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void listConverterRoundTrips() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("pop", "rock"));
        // The list becomes a compact JSON array of strings, with no spaces.
        assertEquals("[\"pop\",\"rock\"]", ListConverter.converter(list));
        assertEquals(list, ListConverter.revert(ListConverter.converter(list)));
        // Null is passed straight through in reverse.
        assertNull(ListConverter.revert(null));
    }

    @Test
    public void countryEmojiIsTheRegionalIndicatorPair() {
        // Each letter maps to a regional indicator: 'U' is 20 past 'A', giving U+1F1FA, written as
        // the surrogate pair D83C DDFA; 'S' gives U+1F1F8, written as D83C DDF8.
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8", CountryUtil.getCountryEmoji("US"));
    }

    @Test
    public void stationCrossesAParcelWithoutItsPlayTime() {
        StationData station = new StationData();
        station.uuid = "id";
        station.name = "Name";
        station.url = "http://example.invalid/stream";
        station.votes = 7;
        station.isFavorite = true;
        station.lastPlayTime = new Date();
        Parcel parcel = Parcel.obtain();
        station.writeToParcel(parcel, 0);
        // The read has to start at the beginning of the parcel; without this reset it would start
        // at the end of what was written.
        parcel.setDataPosition(0);

        StationData copy = StationData.CREATOR.createFromParcel(parcel);
        assertEquals("Name", copy.name);
        assertEquals(station.url, copy.url);
        assertEquals(7, copy.votes);
        assertTrue(copy.isFavorite);
        // The play time is not written to the parcel, so the copy comes back with null.
        assertNull(copy.lastPlayTime);
    }

    @Test
    public void descriptionLeavesOutMissingParts() {
        StationData station = new StationData();
        station.tags = "pop,rock";
        station.state = "Bavaria";
        station.countryCode = "DE";
        station.language = "german,english";
        // Tags and languages are split on commas and capitalised, "DE" becomes the country name,
        // and " - " separates the tags from the location.
        assertEquals("Pop, Rock - Bavaria, Germany, German, English", StationUtil.getStationDescription(station));

        station.tags = null;
        station.state = "";
        station.language = null;
        // Null tags, an empty state and a null language are all dropped, and so is the " - "
        // separator once nothing comes before the location.
        assertEquals("Germany", StationUtil.getStationDescription(station));
        station.countryCode = null;
        assertEquals("", StationUtil.getStationDescription(station));
    }
}
