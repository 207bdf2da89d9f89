package com.cy8018.radioplayer.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The app's one database: the stations kept as favourites or played, keyed by uuid.
 */
@Database(entities = {StationData.class}, version = 1, exportSchema = false)
@TypeConverters({DateConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    public abstract StationDao stationDao();
}
