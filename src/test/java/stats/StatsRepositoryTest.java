/*
 * Exercises StatsRepository through its non-public Context constructor, so each newRepository call
 * makes a separate instance whose data must come from the files earlier instances wrote to the
 * application's files directory. Answer maps per operation and podiums per key are recorded,
 * persisted or reset, then checked on the writing instance and on a fresh one. The last test
 * writes a serialized String under two of the repository's file names, to check that a load which
 * finds no map gives empty data.
 */
package stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.model.TopThreeScores;
import garvizo.benjamin.timestables.Calculation;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.Map;
import model.ArithmeticOperation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A repository as a new start of the app creates it, reading this test's files. */
    private StatsRepository newRepository() throws Exception {
        // setAccessible is required because the constructor is not public; each call yields a new
        // instance.
        Constructor<StatsRepository> constructor = StatsRepository.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context);
    }

    @Test
    public void recordsPerOperationPersistsAndReloads() throws Exception {
        StatsRepository repo = newRepository();
        // Answers on one Calculation append in order, so true then false is stored as "TF", while
        // the division answer goes to a separate map.
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(2, 3), true);
        repo.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(2, 3), false);
        repo.recordAnswer(ArithmeticOperation.DIVISION, new Calculation(6, 3), true);
        assertTrue(repo.persistStats());
        assertEquals(Map.of(new Calculation(2, 3), "TF"), repo.getMultiplicationStatsFlow().getValue());
        assertEquals(Map.of(new Calculation(6, 3), "T"), repo.getDivisionStatsFlow().getValue());

        // A new instance sees the same maps only if persistStats wrote them, which makes this a
        // restart check.
        StatsRepository reloaded = newRepository();
        assertEquals(Map.of(new Calculation(2, 3), "TF"), reloaded.getMultiplicationStatsFlow().getValue());
        assertEquals(Map.of(new Calculation(6, 3), "T"), reloaded.getDivisionStatsFlow().getValue());

        // Resetting must reach the files too, since the instance built next reads an empty
        // multiplication map.
        assertTrue(reloaded.resetStats());
        assertEquals(Map.of(), newRepository().getMultiplicationStatsFlow().getValue());

        // Answers after a load come as a new value, so the flow's collectors are told.
        Map<Calculation, String> shown = reloaded.getMultiplicationStatsFlow().getValue();
        reloaded.recordAnswer(ArithmeticOperation.MULTIPLICATION, new Calculation(4, 5), true);
        assertTrue(reloaded.persistStats());
        // Because shown is the very map object the flow held, changing it in place would make both
        // sides equal and fail this check; only a new map that also holds the (4, 5) entry passes.
        assertNotEquals(shown, reloaded.getMultiplicationStatsFlow().getValue());
    }

    @Test
    public void podiumRanksFewerMistakesFirstAndKeepsThree() throws Exception {
        StatsRepository repo = newRepository();
        // The third argument is kept as the weight of the place and the fourth is the mistake
        // count that orders places; 2 mistakes on the empty podium of key 4 take first place.
        assertEquals(1, repo.recordPodium(ArithmeticOperation.MULTIPLICATION, 4, 20.0, 2).getRank());
        // 1 mistake beats 2, so it takes first place and pushes the earlier result to second.
        assertEquals(1, repo.recordPodium(ArithmeticOperation.MULTIPLICATION, 4, 15.0, 1).getRank());
        assertEquals(3, repo.recordPodium(ArithmeticOperation.MULTIPLICATION, 4, 30.0, 3).getRank());
        // With three places full, 5 mistakes rank below all of them, so the result is dropped and
        // reported as -1.
        assertEquals(-1, repo.recordPodium(ArithmeticOperation.MULTIPLICATION, 4, 40.0, 5).getRank());
        // Division podiums are separate, so 9 mistakes still take first place for key 4.
        assertEquals(1, repo.recordPodium(ArithmeticOperation.DIVISION, 4, 50.0, 9).getRank());

        // No persist call precedes this fresh instance, so recordPodium must write the podium to
        // its file by itself.
        TopThreeScores podium = newRepository().getMultiplicationPodiums().getValue().get(4);
        // getRank with a place gives the mistakes stored there, here 1, 2 and 3, and place one
        // keeps the 15.0 weight of its result.
        assertEquals(1, podium.getRank(1));
        assertEquals(15.0, podium.getWeight(1), 0);
        assertEquals(2, podium.getRank(2));
        assertEquals(3, podium.getRank(3));
        assertEquals(9, repo.getDivisionPodiums().getValue().get(4).getRank(1));

        // Reset clears podiums in memory and on disk, as the fresh instance with empty division
        // podiums shows.
        assertTrue(repo.resetStats());
        assertEquals(Map.of(), repo.getMultiplicationPodiums().getValue());
        assertEquals(Map.of(), newRepository().getDivisionPodiums().getValue());
    }

    @Test
    public void unreadableFilesGiveEmptyStats() throws Exception {
        // The repository reads these files at start; a String where a map is expected makes each
        // load fail.
        for (String name : new String[]{"statsMultiplication", "podiumMultiplication"}) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(context.getFilesDir() + "/" + name))) {
                out.writeObject("not a map");
            }
        }
        StatsRepository repo = newRepository();
        assertEquals(Map.of(), repo.getMultiplicationStatsFlow().getValue());
        assertEquals(Map.of(), repo.getMultiplicationPodiums().getValue());
        // The podium of key 2 starts empty after the failed load, so even a 0-mistake result ranks
        // first.
        assertEquals(1, repo.recordPodium(ArithmeticOperation.MULTIPLICATION, 2, 10.0, 0).getRank());
    }
}
