/*
 * Checks StationDao against an in-memory Room database. The field initializer runs once per test,
 * because JUnit makes a new instance for each test method, so every test starts with an empty
 * database. allowMainThreadQueries is needed because Robolectric runs the test on the main thread,
 * where Room otherwise refuses queries. The tests cover favorites, a history ordered by play time,
 * replacing a station on re-add, LIKE search, update and delete.
 */
package com.cy8018.radioplayer;

import static com.cy8018.radioplayer.AppRule.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import com.cy8018.radioplayer.db.AppDatabase;
import com.cy8018.radioplayer.db.StationDao;
import com.cy8018.radioplayer.db.StationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StationDaoTest {

    private final StationDao dao = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
            .allowMainThreadQueries().build().stationDao();

    @Test
    public void keepsFavoritesAndPlayedStations() {
        StationData favorite = station("Favorite");
        favorite.isFavorite = true;
        dao.addStation(favorite);
        dao.addStation(station("Played"));
        // setLastPlayTime takes a uuid; the helper makes uuid equal to name, so "Played" names the
        // station.
        dao.setLastPlayTime("Played", new Date());

        assertEquals(Arrays.asList("Favorite"), names(dao.getAllFavorites()));
        // Only a station with a play time is in the history; the favorite, never played, is left
        // out, just as "Played" is left out of the favorites.
        assertEquals(Arrays.asList("Played"), names(dao.getHistoryList()));
    }

    @Test
    public void historyIsLatestFirstAndOutlivesTheFavorite() {
        StationData first = station("First");
        first.isFavorite = true;
        dao.insertAll(Arrays.asList(first, station("Second")));
        dao.setLastPlayTime("First", new Date(1000));
        dao.setLastPlayTime("Second", new Date(2000));
        dao.removeFromFavorites("First");

        // "Second", played at 2000 ms, comes before "First", played at 1000 ms; removing First
        // from the favorites does not remove it from the history.
        assertEquals(Arrays.asList("Second", "First"), names(dao.getHistoryList()));
        assertEquals(0, dao.getAllFavorites().size());

        // Adding a station again replaces it whole, play time included.
        StationData again = station("First");
        again.name = "First renamed";
        dao.addStation(again);
        assertEquals("First renamed", dao.findByUuid("First").name);
        assertNull(dao.findByUuid("First").lastPlayTime);
        // The re-add replaced the row with the same uuid instead of adding a third one.
        assertEquals(2, dao.getAll().size());
    }

    @Test
    public void findsUpdatesAndDeletes() {
        dao.insertAll(Arrays.asList(station("Jazz One"), station("Jazz Two"), station("Rock")));
        // "Jazz%" is passed as a LIKE pattern in which % matches any ending, so "Rock" is
        // excluded.
        assertEquals(Arrays.asList("Jazz One", "Jazz Two"), names(dao.findAllByName("Jazz%")));

        StationData rock = dao.findByUuid("Rock");
        rock.isFavorite = true;
        dao.updateStation(rock);
        assertEquals(Arrays.asList("Rock"), names(dao.getAllFavorites()));

        dao.delete(rock);
        assertNull(dao.findByUuid("Rock"));
        dao.removeAll();
        // getAll is checked through its iterator, so an empty result means the table has no rows
        // left.
        assertFalse(dao.getAll().iterator().hasNext());
    }

    private static StationData station(String name) {
        StationData station = new StationData();
        // The uuid is set to the name so tests can pass names wherever the DAO takes a uuid.
        station.uuid = name;
        station.name = name;
        return station;
    }
}
