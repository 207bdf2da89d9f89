/*
 * Plays internet radio streams with ExoPlayer inside a service, and exposes that player through a
 * media notification and a MediaSession. onCreate builds the player, the data source factory, the
 * notification manager and the session. A client that binds with a "Bundle" extra holding a
 * "Station" starts playback. play(StationData) records mCurrentStation and then hands its URL to
 * play(String), which picks a media source type from the URI. The notification and queue callbacks
 * all read mCurrentStation, so their title, text and logo follow the last station passed to play.
 * A posted notification moves the service to the foreground, a cancelled one stops it, and
 * onDestroy releases the session and the player.
 */
package com.cy8018.radioplayer.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cy8018.radioplayer.R;
import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.ui.MainActivity;
import com.cy8018.radioplayer.util.Constant;
import com.cy8018.radioplayer.util.StationUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.Util;

public class PlayerService extends Service {
    private static final String TAG = "PlayerService";
    /**
     * The same binder is returned from every onBind; in-process clients cast it to LocalBinder and
     * call getService.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Set only by play(StationData) and null until then; the notification adapter and the queue
     * navigator read it on each update.
     */
    private StationData mCurrentStation;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    private PlayerNotificationManager playerNotificationManager;
    private ExoPlayer player;
    private DefaultDataSource.Factory dataSourceFactory;

    public PlayerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Builds the player only when none exists; onDestroy puts it back to null.
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
        }
        dataSourceFactory = new DefaultDataSource.Factory(this);

        if (mCurrentStation != null) {
            play(mCurrentStation);
        }

        // Setup mediaSession and playerNotificationManager
        final Context context = this;

        // This notification id and channel id are used for every notification of this service.
        // The listener ties the service's lifetime to the notification.
        playerNotificationManager = new PlayerNotificationManager.Builder(this, Constant.PLAYBACK_NOTIFICATION_ID, Constant.PLAYBACK_CHANNEL_ID, new PlayerNotificationManager.MediaDescriptionAdapter() {

            @Override
            public String getCurrentContentTitle(Player player) {
                // Gives an empty title while no station has been played.
                return mCurrentStation != null ? mCurrentStation.name : "";
            }


            @Nullable
            @Override
            public PendingIntent createCurrentContentIntent(Player player) {
                Intent intent = new Intent(context, MainActivity.class);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // update; FLAG_IMMUTABLE is the mutability flag newer Android versions require.
                // Tapping the notification opens MainActivity.
                return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            @Nullable
            @Override
            public String getCurrentContentText(Player player) {
                return mCurrentStation != null ? StationUtil.getStationDescription(mCurrentStation) : "";
            }

            @Nullable
            @Override
            public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                // With no station this returns null and the notification has no large icon. With
                // an empty logo it returns the bundled app logo at once. Otherwise it starts a
                // Glide load and returns null, and the bitmap reaches the notification later
                // through callback.onBitmap.
                if (mCurrentStation != null) {
                    if (mCurrentStation.logo == null || mCurrentStation.logo.length() <= 0) {
                        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_radio_app_logo);
                    } else {
                        Uri bitmapUri = Uri.parse(mCurrentStation.logo);
                        CustomTarget<Bitmap> simpleTarget = new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                callback.onBitmap(resource);
                            }

                            // Nothing is held here, because the loaded bitmap is passed straight
                            // to the notification manager.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        };
                        Glide.with(context.getApplicationContext())
                                .asBitmap()
                                .load(bitmapUri)
                                .into(simpleTarget);
                    }
                }
                return null;
            }
        }).setChannelDescriptionResourceId(R.string.app_description)
                .setChannelNameResourceId(R.string.playback_channel_name)
                .setNotificationListener(new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                        // Ends the service when its notification goes away, for example when the
                        // user dismisses it.
                        stopSelf();
                    }

                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                        // Calls startForeground again for each posted notification, so the
                        // foreground notification always matches the latest one.
                        startForeground(notificationId, notification);
                    }
                })
                .build();

        // Once it has a player, the manager posts and updates the notification from the player's
        // state.
        playerNotificationManager.setPlayer(player);

        // Set up MediaSession
        mediaSession = new MediaSessionCompat(this, Constant.MEDIA_SESSION_TAG);
        mediaSession.setActive(true);

        // The session token lets the notification show media controls that are linked to this
        // session.
        playerNotificationManager.setMediaSessionToken(mediaSession.getSessionToken());
        playerNotificationManager.setSmallIcon(R.drawable.ic_radio_app_logo);

        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // Every window is described with the current station, because play replaces the single
        // media source each time.
        mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                return new MediaDescriptionCompat.Builder()
                        .setMediaId(mCurrentStation.name)
                        .setTitle(mCurrentStation.name)
                        .setSubtitle(mCurrentStation.country)
                        .setDescription(StationUtil.getStationDescription(mCurrentStation))
                        .setExtras(null)
                        .build();
            }
        });
        // The connector sends session commands, such as play or pause from the lock screen, to the
        // player.
        mediaSessionConnector.setPlayer(player);
    }

    @Override
    public void onDestroy() {
        // The connector and the notification manager are detached before player.release(), so
        // neither calls into a released player. After this, getPlayerInstance returns null and
        // stopPlaying does nothing.
        mediaSession.release();
        mediaSessionConnector.setPlayer(null);
        playerNotificationManager.setPlayer(null);
        player.release();
        player = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The bind intent must carry a "Bundle" extra; if it is missing, bundle is null and the
        // next line throws NullPointerException. A bundle without a "Station" only binds the
        // service and does not start playback.
        Bundle bundle = intent.getBundleExtra("Bundle");
        StationData station = bundle.getParcelable("Station");

        if (station != null) {
            play(station);
        }

        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent is ignored here,
        // so a restart does not begin playback.
        return START_STICKY;
    }

    /**
     * Returns null once onDestroy has run.
     */
    public ExoPlayer getPlayerInstance() {
        return this.player;
    }

    public void stopPlaying() {
        if (this.player != null) {
            this.player.stop();
        }
    }

    public void play(StationData station) {
        mCurrentStation = station;
        // The station is recorded even when its URL is null or empty, so the notification shows
        // that station while nothing plays.
        play(mCurrentStation.url);
    }

    protected void play(String radioStreamUrl) {
        if (radioStreamUrl == null || radioStreamUrl.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(radioStreamUrl);

        // Stops the current stream before a new source replaces it.
        if (this.player.isPlaying()) {
            this.player.stop();
        }

        MediaItem mediaItem = MediaItem.fromUri(uri);

        // The type is inferred from the URI, mainly its path extension. For example, a path ending
        // in .m3u8 selects HLS and .mpd selects DASH, while an address with no known extension
        // falls through to the progressive case.
        int type = Util.inferContentType(uri);


        BaseMediaSource mediaSource;
        switch (type) {
            case C.TYPE_DASH:
                Log.d(TAG, "MediaType: DASH,  URL: " + radioStreamUrl);
                mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                break;
            case C.TYPE_SS:
                Log.d(TAG, "MediaType: SS,  URL: " + radioStreamUrl);
                mediaSource = new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                break;
            case C.TYPE_HLS:
                Log.d(TAG, "MediaType: HLS,  URL: " + radioStreamUrl);
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                break;
            case C.TYPE_OTHER:
            default:
                Log.d(TAG, "MediaType: OTHER,  URL: " + radioStreamUrl);
                // Progressive sources cover plain audio streams served over HTTP, as well as any
                // URI that was not recognised as an adaptive format.
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                break;
        }

        this.player.setMediaSource(mediaSource);
        this.player.prepare();
        // Playback starts as soon as enough has been buffered, with no separate play call needed.
        this.player.setPlayWhenReady(true);

        playerNotificationManager.setSmallIcon(R.drawable.ic_radio_app_logo);

        // Re-attaches the player so the notification refreshes for the new station.
        playerNotificationManager.setPlayer(player);
    }

    /**
     * Lets clients in the same process get a direct reference to the running service.
     */
    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }
}
