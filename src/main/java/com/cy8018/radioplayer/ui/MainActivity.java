package com.cy8018.radioplayer.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.room.Room;

import com.cy8018.radioplayer.R;
import com.cy8018.radioplayer.api.ApiInterface;
import com.cy8018.radioplayer.db.AppDatabase;
import com.cy8018.radioplayer.db.StationDao;
import com.cy8018.radioplayer.db.StationData;
import com.cy8018.radioplayer.model.ClickResultJsonObject;
import com.cy8018.radioplayer.model.SearchTerm;
import com.cy8018.radioplayer.model.StationJsonObject;
import com.cy8018.radioplayer.services.PlayerService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The launcher. It holds the four screens (Home, Explore, Search, Settings) behind a tab bar, the
 * station lists they show, the directory client and the database, and binds PlayerService to play
 * the station a list row sends to mHandler.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    // The public station directory and flag images. Both can be pointed elsewhere through the
    // "api_base_url" and "flag_base_url" keys of this activity's preferences.
    private static final String DEFAULT_API_BASE_URL = "https://de1.api.radio-browser.info/json/";
    private static final String DEFAULT_FLAG_BASE_URL = "https://flagcdn.com/";

    private final FavoritesFragment favoritesFragment = new FavoritesFragment();
    private final HistoryFragment historyFragment = new HistoryFragment();
    private final HomeFragment homeFragment = new HomeFragment();
    private final ExploreFragment exploreFragment = new ExploreFragment();
    private final SearchFragment searchFragment = new SearchFragment();
    private final Fragment[] screens = {homeFragment, exploreFragment, searchFragment, new SettingsContentFragment()};
    private Fragment currentScreen = homeFragment;

    private ApiInterface apiInterface;
    private StationDao stationDao;
    private String flagBaseUrl;
    private PlayerService playerService;

    private StationData currentStation;
    private SearchTerm searchTerm;
    private List<StationData> exploreStationList = new ArrayList<>();
    private List<StationData> searchStationList = new ArrayList<>();
    private List<StationData> favStationList;
    private List<StationData> historyStationList;

    /**
     * A list row sends what = 1 with the tapped station as obj.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                play((StationData) msg.obj);
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = ((PlayerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens are this activity's own fragment instances, so the fragment manager's
        // saved copies of them are not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        flagBaseUrl = preferences.getString("flag_base_url", DEFAULT_FLAG_BASE_URL);
        apiInterface = new Retrofit.Builder()
                .baseUrl(preferences.getString("api_base_url", DEFAULT_API_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Answers update the lists, so they are handled on the main thread.
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build()
                .create(ApiInterface.class);
        // The DAO's calls are synchronous and the lists read them while they are built.
        stationDao = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "stations")
                .allowMainThreadQueries()
                .build()
                .stationDao();
        favStationList = stationDao.getAllFavorites();
        historyStationList = stationDao.getHistoryList();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, screens[0])
                .add(R.id.main_container, screens[1]).hide(screens[1])
                .add(R.id.main_container, screens[2]).hide(screens[2])
                .add(R.id.main_container, screens[3]).hide(screens[3])
                .commit();

        TabLayout tabLayout = findViewById(R.id.main_tab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment screen = screens[tab.getPosition()];
                getSupportFragmentManager().beginTransaction().hide(currentScreen).show(screen).commit();
                currentScreen = screen;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The service was also started, so it keeps playing once this activity is gone.
        if (playerService != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    public FavoritesFragment getFavoritesFragment() {
        return favoritesFragment;
    }

    public HistoryFragment getHistoryFragment() {
        return historyFragment;
    }

    public StationData getCurrentStation() {
        return currentStation;
    }

    public List<StationData> getExploreStationList() {
        return exploreStationList;
    }

    public List<StationData> getSearchStationList() {
        return searchStationList;
    }

    public SearchTerm getSearchTerm() {
        return searchTerm;
    }

    public List<StationData> getFavStationList() {
        return favStationList;
    }

    public List<StationData> getHistoryStationList() {
        return historyStationList;
    }

    public String getFlagResourceByCountry(String countryCode) {
        return flagBaseUrl + countryCode + ".svg";
    }

    public Animation getScaleAnim() {
        return AnimationUtils.loadAnimation(this, R.anim.scale);
    }

    public Animation getScale25Anim() {
        return AnimationUtils.loadAnimation(this, R.anim.scale_25);
    }

    /**
     * An empty or failed answer keeps the list shown: ExploreFragment fetches again whenever it
     * finds the list empty, so only a list with stations is handed on.
     */
    public void refreshExploreStationList() {
        int limit = getPreferences(MODE_PRIVATE).getInt("explore_limit", 20);
        fetchStations(apiInterface.getStationList(limit, 0, "clickcount", "true", "true"), stations -> {
            if (stations.isEmpty()) {
                exploreFragment.setRefreshing(false);
                return;
            }
            exploreStationList = stations;
            exploreFragment.reloadList();
        });
    }

    public void searchStations(SearchTerm term) {
        searchTerm = term;
        fetchStations(apiInterface.searchStation(term.name, term.countryCode, term.state, term.language, term.tag,
                term.order, term.reverse, term.offset, term.limit), stations -> {
            searchStationList = stations;
            searchFragment.reloadList();
        });
    }

    public void clearSearchResult() {
        searchStationList = new ArrayList<>();
    }

    public void addToFavorites(StationData station) {
        // Replacing the row would lose its play time, so a played station keeps it.
        StationData saved = stationDao.findByUuid(station.uuid);
        if (saved != null) {
            station.lastPlayTime = saved.lastPlayTime;
        }
        station.isFavorite = true;
        stationDao.addStation(station);
        onFavoritesChanged(station.uuid, true);
    }

    public void removeFromFavorites(StationData station) {
        stationDao.removeFromFavorites(station.uuid);
        onFavoritesChanged(station.uuid, false);
    }

    private void onFavoritesChanged(String uuid, boolean isFavorite) {
        favStationList = stationDao.getAllFavorites();
        historyStationList = stationDao.getHistoryList();
        homeFragment.reloadList();
        // Explore and Search hold their own copies of the station, so their stars follow by uuid.
        for (List<StationData> list : Arrays.asList(exploreStationList, searchStationList)) {
            for (StationData station : list) {
                if (station.uuid.equals(uuid)) {
                    station.isFavorite = isFavorite;
                }
            }
        }
        exploreFragment.notifyDataSetChanged();
        searchFragment.notifyDataSetChanged();
    }

    /**
     * Keeps the station in history, counts the click in the directory and hands the station to
     * PlayerService: through the bind intent the first time, then through the bound service.
     */
    private void play(StationData station) {
        currentStation = station;
        if (stationDao.findByUuid(station.uuid) == null) {
            stationDao.addStation(station);
        }
        stationDao.setLastPlayTime(station.uuid, new Date());
        historyStationList = stationDao.getHistoryList();
        homeFragment.reloadList();

        apiInterface.increaseClickCounter(station.uuid).enqueue(new Callback<ClickResultJsonObject>() {
            @Override
            public void onResponse(Call<ClickResultJsonObject> call, Response<ClickResultJsonObject> response) {
                Log.d(TAG, "increaseClickCounter: " + (response.body() != null ? response.body().message : response.code()));
            }

            @Override
            public void onFailure(Call<ClickResultJsonObject> call, Throwable t) {
                Log.d(TAG, "increaseClickCounter failed: " + t.getMessage());
            }
        });

        if (playerService != null) {
            playerService.play(station);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("Station", station);
        Intent intent = new Intent(this, PlayerService.class);
        intent.putExtra("Bundle", bundle);
        // Started as well as bound, so playback outlives this activity (onStartCommand is sticky).
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Hands the answer on as StationData, with the favourites flagged; an empty or failed answer
     * is told in a toast and handed on as an empty list.
     */
    private void fetchStations(Call<List<StationJsonObject>> call, Consumer<List<StationData>> onStations) {
        call.enqueue(new Callback<List<StationJsonObject>>() {
            @Override
            public void onResponse(Call<List<StationJsonObject>> call, Response<List<StationJsonObject>> response) {
                List<StationData> stations = new ArrayList<>();
                if (response.body() != null) {
                    for (StationJsonObject json : response.body()) {
                        stations.add(toStationData(json));
                    }
                }
                if (stations.isEmpty()) {
                    Toast.makeText(MainActivity.this, "No stations found.", Toast.LENGTH_SHORT).show();
                }
                onStations.accept(stations);
            }

            @Override
            public void onFailure(Call<List<StationJsonObject>> call, Throwable t) {
                Log.d(TAG, "fetchStations failed: " + t.getMessage());
                Toast.makeText(MainActivity.this, "Cannot reach the station directory.", Toast.LENGTH_SHORT).show();
                onStations.accept(new ArrayList<>());
            }
        });
    }

    private StationData toStationData(StationJsonObject json) {
        StationData station = new StationData();
        station.uuid = json.stationuuid;
        station.name = json.name;
        station.logo = json.favicon;
        station.tags = json.tags;
        station.countryCode = json.countrycode;
        station.country = json.country;
        station.state = json.state;
        station.language = json.language;
        station.languageCodes = json.languagecodes;
        station.url = json.url;
        station.clickCount = json.clickcount;
        station.clickTrend = json.clicktrend;
        station.votes = json.votes;
        for (StationData favorite : favStationList) {
            if (favorite.uuid.equals(station.uuid)) {
                station.isFavorite = true;
            }
        }
        return station;
    }
}
