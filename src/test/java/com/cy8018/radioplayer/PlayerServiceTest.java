/*
 * Robolectric tests of PlayerService as a bound service. Each test builds the service from an
 * intent whose "Bundle" extra holds a parcelable "Station", then reads the ExoPlayer that
 * getPlayerInstance exposes to check its state and current media URI. The first test plays a
 * second station, tries one with no URL, then stops and destroys the service; it also checks the
 * notification the service posts. The second test binds with no station at all.
 */
package com.cy8018.radioplayer;

import static com.cy8018.radioplayer.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.services.PlayerService;
import com.cy8018.radioplayer.util.StationUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void boundClientPlaysSwitchesAndStops() {
        StationData first = station("First", app.server.getBaseUrl() + "stream/first.wav");
        StationData second = station("Second", app.server.getBaseUrl() + "stream/second.wav");
        // create() and then bind() run the service's creation and binding with bindIntent(first),
        // and the assertion below shows that binding with a station is enough to load its stream.
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class, bindIntent(first)).create().bind();
        PlayerService service = controller.get();
        // This one reference is kept for the whole test, so play(second) must reuse the same
        // player: if it built a new one, this object would still hold the first URI.
        ExoPlayer player = service.getPlayerInstance();
        // Ready, or already ended: the stand-in's tone is short and plays out quickly here.
        waitFor(() -> player.getPlaybackState() >= Player.STATE_READY);
        assertEquals(first.url, player.getCurrentMediaItem().localConfiguration.uri.toString());

        service.play(second);
        waitFor(() -> player.getPlaybackState() >= Player.STATE_READY);
        assertEquals(second.url, player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The notification title is only waited for, not read at once, so it may change some time
        // after play returns; its text must match StationUtil's description of the same station.
        waitFor(() -> "Second".equals(notification(service).extras.getString(Notification.EXTRA_TITLE)));
        assertEquals(StationUtil.getStationDescription(second), notification(service).extras.getString(Notification.EXTRA_TEXT));

        // A station without a URL leaves the stream playing.
        service.play(station("Silent", ""));
        assertEquals(second.url, player.getCurrentMediaItem().localConfiguration.uri.toString());

        service.stopPlaying();
        // Stopping leaves the player idle but still present; only destroying the service clears
        // it.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        controller.destroy();
        assertNull(service.getPlayerInstance());
        // A second stop after destroy, with the player already null, must finish without an
        // exception.
        service.stopPlaying();
    }

    @Test
    public void bindWithoutAStationPlaysNothing() {
        PlayerService service = Robolectric.buildService(PlayerService.class, bindIntent(null)).create().bind().get();
        // A null station still creates the player, but with no media item loaded.
        assertNull(service.getPlayerInstance().getCurrentMediaItem());
    }

    private static Intent bindIntent(StationData station) {
        Bundle bundle = new Bundle();
        // The "Station" and "Bundle" keys are the ones the service reads back; a null station is
        // stored as a null parcelable.
        bundle.putParcelable("Station", station);
        return new Intent().putExtra("Bundle", bundle);
    }

    private static Notification notification(PlayerService service) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until at least one notification has been posted, because get(0) below needs one.
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static StationData station(String name, String url) {
        StationData station = new StationData();
        station.uuid = name;
        station.name = name;
        station.url = url;
        // Tags and a country code give each station a non-empty description, so the EXTRA_TEXT
        // check compares real text.
        station.tags = "news,talk";
        station.countryCode = "FR";
        return station;
    }
}
