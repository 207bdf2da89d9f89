package com.cy8018.radioplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cy8018.radioplayer.api.ApiInterface;
import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.services.PlayerService;
import com.cy8018.radioplayer.ui.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import directory.DirectoryServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Starts the directory stand-in for a test and the app pointed at it through its settings.
 */
public class AppRule extends ExternalResource {

    public DirectoryServer server;

    @Override
    protected void before() throws Throwable {
        server = new DirectoryServer();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public MainActivity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ui.MainActivity", Context.MODE_PRIVATE).edit()
                .putString("api_base_url", server.getBaseUrl())
                .putString("flag_base_url", server.getFlagBaseUrl())
                .commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps a row of the list to play it. Robolectric binds no service itself, so this hands the
     * activity a PlayerService's binder and, as Android does on a first bind, the intent to onBind.
     */
    public static PlayerService tapToPlay(MainActivity activity, int listId, int position) {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, PlayerService.class), service.new LocalBinder());
        list(activity, listId).getChildAt(position).findViewById(R.id.parent_layout).performClick();
        waitFor(() -> true);
        service.onBind(shadowOf(activity.getApplication()).getNextStartedService());
        return service;
    }

    /** The directory client, built as MainActivity builds it. */
    public ApiInterface api() {
        return new Retrofit.Builder().baseUrl(server.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface.class);
    }

    /**
     * Runs the main looper until the condition holds, while answers arrive on other threads. The
     * clock moves on with it, for the player's thread.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The list's rows, laid out as on a screen. */
    public static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    public static List<String> names(List<StationData> stations) {
        return stations.stream().map(station -> station.name).collect(Collectors.toList());
    }
}
