package com.cy8018.radioplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, run by README's start command and not by the test run: the directory stand-in, and
 * MainActivity under Robolectric pointed at it. It prints the Explore list's stations and saves a
 * screenshot of the window to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void start() throws Exception {
        System.out.println("Station directory stand-in: " + app.server.getBaseUrl());
        MainActivity activity = app.startApp();
        AppRule.waitFor(() -> activity.getExploreStationList().size() > 0);
        ((TabLayout) activity.findViewById(R.id.main_tab)).getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.station_list_explore);
        AppRule.waitFor(() -> list.getChildCount() > 0);
        // Lets the logos and flags arrive. A cross-fade starts at its first draw, so the window is
        // drawn once before the time it takes.
        Thread.sleep(1000);
        AppRule.waitFor(() -> true);
        for (StationData station : activity.getExploreStationList()) {
            System.out.println(station.name);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
