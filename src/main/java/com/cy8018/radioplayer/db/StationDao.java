package com.cy8018.radioplayer.db;

import java.util.Date;
import java.util.List;

/**
 * Station storage. removeFromFavorites, setLastPlayTime and findByUuid all take a uuid, so uuid is
 * the key stations are looked up by.
 */
public interface StationDao {

    List<StationData> getAllFavorites();

    List<StationData> findAllByName(String likeString);

    List<StationData> getAll();

    List<StationData> getHistoryList();

    void insertAll(List<StationData> stationData);

    void addStation(StationData stationData);

    void delete(StationData stationData);

    void setLastPlayTime(String uuid, Date lastPlayTime);

    void removeAll();

    void removeFromFavorites(String uuid);

    void updateStation(StationData stationData);

    StationData findByUuid(String uuid);
}
