/*
 * Room data access for the StationData table. It reads favourites, name matches, all rows and play
 * history, and it also inserts, updates and deletes rows. Favourites and history are a flag and a
 * timestamp on the same rows, not separate tables.
 */
package com.cy8018.radioplayer.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.Date;
import java.util.List;

@Dao
public interface StationDao {

    @Query("SELECT * FROM StationData WHERE isFavorite = 1")
    List<StationData> getAllFavorites();

    /**
     * The caller supplies the whole LIKE pattern, including any % wildcards, for example "%jazz%".
     */
    @Query("SELECT * FROM StationData WHERE name LIKE :likeString")
    List<StationData> findAllByName(String likeString);

    @Query("SELECT * FROM StationData")
    List<StationData> getAll();

    /**
     * History is every row that has a play time, newest first.
     */
    @Query("SELECT * FROM StationData WHERE lastPlayTime IS NOT NULL ORDER BY lastPlayTime DESC")
    List<StationData> getHistoryList();

    /**
     * REPLACE overwrites any existing row with the same uuid, which is the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<StationData> stationData);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addStation(StationData stationData);

    @Delete
    void delete(StationData stationData);

    @Query("UPDATE StationData SET lastPlayTime = :lastPlayTime WHERE uuid = :uuid")
    void setLastPlayTime(String uuid, Date lastPlayTime);

    @Query("DELETE FROM StationData")
    void removeAll();

    /**
     * Only the flag is cleared. The row stays, so its play history is kept.
     */
    @Query("UPDATE StationData SET isFavorite = 0 WHERE uuid = :uuid")
    void removeFromFavorites(String uuid);

    @Update
    void updateStation(StationData stationData);

    @Query("SELECT * FROM StationData WHERE uuid = :uuid")
    StationData findByUuid(String uuid);
}
