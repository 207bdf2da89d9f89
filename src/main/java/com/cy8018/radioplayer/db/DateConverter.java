package com.cy8018.radioplayer.db;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores StationData.lastPlayTime as milliseconds since the epoch, so history sorts by it.
 */
public class DateConverter {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
