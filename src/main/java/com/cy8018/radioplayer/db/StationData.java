/*
 * Room entity for one station, keyed by uuid, that can also be passed between Android components
 * as a Parcelable. Each row carries its favourite status in isFavorite and its play history in
 * lastPlayTime, and StationDao queries both. The SerializedName tags set the JSON keys that Gson
 * uses for this class.
 */
package com.cy8018.radioplayer.db;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@Entity
public class StationData implements Parcelable {

    @PrimaryKey
    @NonNull
    public String uuid;

    @SerializedName("name")
    public String name;

    @SerializedName("logo")
    public String logo;

    @SerializedName("tags")
    public String tags;

    @SerializedName("countryCode")
    public String countryCode;

    @SerializedName("country")
    public String country;

    @SerializedName("state")
    public String state;

    @SerializedName("language")
    public String language;

    @SerializedName("languageCodes")
    public String languageCodes;

    @SerializedName("url")
    public String url;

    @SerializedName("clickCount")
    public int clickCount;

    @SerializedName("clickTrend")
    public int clickTrend;

    @SerializedName("votes")
    public int votes;

    @SerializedName("isFavorite")
    public boolean isFavorite;

    /**
     * The history query lists only rows where this is not null.
     */
    public Date lastPlayTime;

    public StationData() {

    }

    /**
     * Fields are read in exactly the order that writeToParcel writes them. Changing one side
     * without the other shifts every later value. lastPlayTime is not in the parcel, so it comes
     * back null.
     */
    protected StationData(Parcel in) {
        uuid = in.readString();
        name = in.readString();
        logo = in.readString();
        tags = in.readString();
        countryCode = in.readString();
        country = in.readString();
        state = in.readString();
        language = in.readString();
        languageCodes = in.readString();
        url = in.readString();
        clickCount = in.readInt();
        clickTrend = in.readInt();
        votes = in.readInt();
        // The boolean travels as one byte: 1 for true and 0 for false.
        isFavorite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(tags);
        dest.writeString(countryCode);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(language);
        dest.writeString(languageCodes);
        dest.writeString(url);
        dest.writeInt(clickCount);
        dest.writeInt(clickTrend);
        dest.writeInt(votes);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this to rebuild StationData objects and arrays from a Parcel.
     */
    public static final Creator<StationData> CREATOR = new Creator<StationData>() {
        @Override
        public StationData createFromParcel(Parcel in) {
            return new StationData(in);
        }

        @Override
        public StationData[] newArray(int size) {
            return new StationData[size];
        }
    };
}
