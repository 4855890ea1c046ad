/*
 * Replays saved per-calculation answer counts into the stats repository as multiplication answers.
 * loadAll first deserializes the right-count and wrong-count maps from the two streams. Then, on
 * the IO dispatcher, it records each counted answer for the 81 calculations whose two numbers both
 * run from 2 to 10. It persists the repository once at the end and logs.
 */
package stats

import garvizo.benjamin.timestables.Calculation
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ArithmeticOperation.MULTIPLICATION
import java.io.FileInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.util.HashMap

class StatsLoader(
        private val repository: StatsRepository,
        private val rightCountsFile: FileInputStream?,
        private val wrongCountsFile: FileInputStream?
) {
    /**
     * These maps stay null when a stream is absent or cannot be read, and fillStats then counts
     * every calculation as 0.
     */
    private var rightCounts: HashMap<Calculation, Int?>? = null
    private var wrongCounts: HashMap<Calculation, Int?>? = null

    suspend fun loadAll() {
        loadStats()
        withContext(Dispatchers.IO) { fillStats() }
        logSuccess()
    }

    private fun fillStats() {
        for (i in 2..10) {
            for (j in 2..10) {
                val calculation = Calculation(j, i)
                val rights = rightCounts?.get(calculation) ?: 0
                val wrongs = wrongCounts?.get(calculation) ?: 0

                // Wrong answers are recorded before right ones, so 2 wrongs and 3 rights append
                // FFTTT to that calculation's record.
                for (k in 0 until wrongs) {
                    repository.recordAnswer(MULTIPLICATION, calculation, false)
                }

                for (k in 0 until rights) {
                    repository.recordAnswer(MULTIPLICATION, calculation, true)
                }
            }
        }

        // All replayed answers are written in one go here, not once per answer.
        repository.persistStats()
    }

    private fun logSuccess() {
        Log.d(StatsLoader::class.java.simpleName, "executed successfully")
    }

    private fun loadStats() {
        if (rightCountsFile != null) {
            try {
                // use closes the stream even when reading throws, and a caught failure leaves the
                // map null.
                val o = rightCountsFile.use { ObjectInputStream(it).readObject() }
                rightCounts = o as HashMap<Calculation, Int?>
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
        }

        if (wrongCountsFile != null) {
            try {
                val o = wrongCountsFile.use { ObjectInputStream(it).readObject() }
                wrongCounts = o as HashMap<Calculation, Int?>
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
        }
    }
}
