/*
 * Shared fixed values read as static fields: a channel id string, a notification id and a session
 * tag string.
 */
package com.cy8018.radioplayer.util;

public final class Constant {
    // Media notification constants
    public static final String PLAYBACK_CHANNEL_ID = "cy8018_radio_player_channel";
    public static final int PLAYBACK_NOTIFICATION_ID = 1;
    public static final String MEDIA_SESSION_TAG = "cy8018_radio_session";
}
