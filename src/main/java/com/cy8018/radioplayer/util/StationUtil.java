package com.cy8018.radioplayer.util;

import com.cy8018.radioplayer.db.StationData;

import org.apache.commons.text.WordUtils;

import java.util.Locale;

public class StationUtil {
    /**
     * One line for the notification and the media session: the station's tags, then its state,
     * country and languages, formatted as a list row shows them. Empty parts are left out, so
     * tags "pop,rock", state "Bavaria" and code "DE" give "Pop, Rock - Bavaria, Germany".
     */
    public static String getStationDescription(StationData station) {
        StringBuilder location = new StringBuilder();
        if (station.state != null && station.state.trim().length() > 0)
            location.append(station.state);
        if (station.countryCode != null && station.countryCode.trim().length() > 0)
            append(location, ", ", new Locale("", station.countryCode).getDisplayCountry());
        if (station.language != null && station.language.trim().length() > 0)
            append(location, ", ", WordUtils.capitalizeFully(station.language.replaceAll(",", ", ")));

        StringBuilder description = new StringBuilder();
        if (station.tags != null && station.tags.trim().length() > 0)
            description.append(WordUtils.capitalizeFully(station.tags.replaceAll(",", ", ")));
        append(description, " - ", location.toString());
        return description.toString();
    }

    private static void append(StringBuilder text, String separator, String part) {
        if (part.length() == 0)
            return;
        if (text.length() > 0)
            text.append(separator);
        text.append(part);
    }
}
