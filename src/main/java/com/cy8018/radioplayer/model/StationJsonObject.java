/*
 * Holds one station as the list and search calls return it. The names are lowercase, and the logo
 * is kept in favicon, unlike the fields of StationData.
 */
package com.cy8018.radioplayer.model;

public class StationJsonObject {

    public String stationuuid;
    public String name;
    public String favicon;
    public String url;
    public String tags;
    public int clicktrend;
    public int votes;
    public String countrycode;
    public String country;
    public String state;
    public String language;
    public String languagecodes;
    public int clickcount;
    public String codec;
    public String bitrate;
}
