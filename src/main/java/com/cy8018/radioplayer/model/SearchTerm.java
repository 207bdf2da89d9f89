/*
 * Groups the parameters of a station search: text filters, sort order, reverse flag and paging.
 */
package com.cy8018.radioplayer.model;

public class SearchTerm {
    public String name;
    public String order;
    public String countryCode;
    public int limit;
    public String reverse;
    public String tag;
    public int offset;
    public String state;
    public String language;
}
