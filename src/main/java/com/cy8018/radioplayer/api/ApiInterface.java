/*
 * Declares the Retrofit calls made to the station directory service: a filtered and paged station
 * search, a search by name, a paged station list, and a per-station click call. Each method
 * returns a Call that the caller must execute or enqueue, and Retrofit leaves out any query
 * parameter passed as null.
 */
package com.cy8018.radioplayer.api;

import com.cy8018.radioplayer.model.ClickResultJsonObject;
import com.cy8018.radioplayer.model.StationJsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface
{
    /**
     * offset and limit page the results. For example, offset 40 with limit 20 asks for the third
     * page of 20 stations.
     */
    @GET("stations/search")
    Call<List<StationJsonObject>> searchStation(
            @Query("name") String name,
            @Query("countrycode") String countryCode,
            @Query("state") String state,
            @Query("language") String language,
            @Query("tag") String tag,
            @Query("order") String order,
            @Query("reverse") String reverse,
            @Query("offset") int offset,
            @Query("limit") int limit
    );

    /**
     * The search text goes into the URL path, so Retrofit percent-encodes it.
     */
    @GET("stations/byname/{name}")
    Call<List<StationJsonObject>> getStationListByName(
            @Path("name")String searchText,
            @Query("limit") int limit,
            @Query("order") String order,
            @Query("reverse") String reverse
    );

    /**
     * The reply is read into a ClickResultJsonObject.
     */
    @GET("url/{stationuuid}")
    Call<ClickResultJsonObject> increaseClickCounter(
            @Path("stationuuid") String stationuuid
    );

    @GET("stations")
    Call<List<StationJsonObject>> getStationList(@Query("limit") int limit,
                                                 @Query("offset") int offset,
                                                 @Query("order") String order,
                                                 @Query("reverse") String reverse,
                                                 @Query("hidebroken") String hidebroken
    );
}
