package com.cy8018.radioplayer.model;

/**
 * Holds the fields of a click-counter reply, each kept as a string.
 */
public class ClickResultJsonObject {
    public String ok;
    public String message;
    public String url;
    public String stationuuid;
    public String name;
}
