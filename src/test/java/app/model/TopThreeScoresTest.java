/*
 * Tests TopThreeScores. insert takes a mistake count and a time, returns the place 1 to 3 it took
 * or -1, and pushes lower entries down. assertPodium reads pairs of expected values for places 1
 * to 3: the first of each pair is checked against getRank and the second against getWeight. An
 * empty place reads 0 and 0.0.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A podium ranks fewer mistakes first, then the shorter time. */
@RunWith(RobolectricTestRunner.class)
public class TopThreeScoresTest {

    private static void assertPodium(TopThreeScores podium, double... rankAndTime) {
        for (int place = 1; place <= 3; place++) {
            assertEquals((int) rankAndTime[2 * place - 2], podium.getRank(place));
            assertEquals(rankAndTime[2 * place - 1], podium.getWeight(place), 0);
        }
    }

    @Test
    public void fewerMistakesTakeTheHigherPlace() {
        TopThreeScores podium = new TopThreeScores();
        assertEquals(1, podium.insert(3, 50.0));
        // 4 mistakes rank below 3 despite the faster 20 s.
        assertEquals(2, podium.insert(4, 20.0));
        assertEquals(1, podium.insert(1, 90.0));
        assertPodium(podium, 1, 90.0, 3, 50.0, 4, 20.0);
        assertEquals(2, podium.insert(2, 99.0));
        assertPodium(podium, 1, 90.0, 2, 99.0, 3, 50.0);
        assertEquals(3, podium.insert(2, 120.0));
        assertEquals(-1, podium.insert(5, 1.0));
        // Same mistake count as third place but slower, so the entry stays off the podium.
        assertEquals(-1, podium.insert(2, 130.0));
        assertPodium(podium, 1, 90.0, 2, 99.0, 2, 120.0);
    }

    @Test
    public void equalMistakesRankTheFasterRunFirst() {
        TopThreeScores podium = new TopThreeScores();
        podium.insert(2, 50.0);
        assertEquals(1, podium.insert(2, 40.0));
        assertPodium(podium, 2, 40.0, 2, 50.0, 0, 0.0);
        assertEquals(2, podium.insert(2, 45.0));
        assertEquals(3, podium.insert(2, 47.0));
        assertPodium(podium, 2, 40.0, 2, 45.0, 2, 47.0);
    }
}
