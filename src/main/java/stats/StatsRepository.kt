/*
 * Keeps the answer history and top-three score tables for multiplication and division in the app's
 * files directory, and exposes them as state flows. recordAnswer appends answers in memory only.
 * They reach the flows after persistStats writes both maps and reloads them from disk.
 * recordPodium reads a podium table from disk on each call, updates it and writes it back before
 * setting its flow. The companion get hands out one instance per process, built on the application
 * context, and init loads everything from disk.
 */
package stats

import garvizo.benjamin.timestables.Calculation
import android.content.Context
import android.util.Log
import app.model.PodiumResult
import app.model.TopThreeScores
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import model.ArithmeticOperation
import model.ArithmeticOperation.DIVISION
import model.ArithmeticOperation.MULTIPLICATION
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.HashMap

class StatsRepository private constructor(private val context: Context) {

    /**
     * Each value holds one letter per recorded answer, in recording order: T for correct and F for
     * wrong. These are the working maps that recordAnswer mutates.
     */
    private var multiplicationStats = HashMap<Calculation, String?>()
    private var divisionStats = HashMap<Calculation, String?>()
    /**
     * These are file names under the app's files directory. They are read through a filesDir path
     * and written through openFileOutput.
     */
    private val multiplicationPodiumFileName = "podiumMultiplication"
    private val divisionPodiumFileName = "podiumDivision"

    /**
     * These flows publish copies of the working maps and change only when loadStats runs, not on
     * each recordAnswer.
     */
    private val _multiplicationStats = MutableStateFlow(HashMap<Calculation, String?>())
    val multiplicationStatsFlow: StateFlow<HashMap<Calculation, String?>> = _multiplicationStats.asStateFlow()

    private val _divisionStats = MutableStateFlow(HashMap<Calculation, String?>())
    val divisionStatsFlow: StateFlow<HashMap<Calculation, String?>> = _divisionStats.asStateFlow()

    private val _multiplicationPodiums = MutableStateFlow(HashMap<Int, TopThreeScores>())
    val multiplicationPodiums: StateFlow<HashMap<Int, TopThreeScores>> = _multiplicationPodiums.asStateFlow()

    private val _divisionPodiums = MutableStateFlow(HashMap<Int, TopThreeScores>())
    val divisionPodiums: StateFlow<HashMap<Int, TopThreeScores>> = _divisionPodiums.asStateFlow()

    init {
        loadStats()
        loadPodiums()
    }

    private fun loadPodiums() {
        try {
            val multiplicationInputStream = FileInputStream(context.filesDir.toString() + "/" + multiplicationPodiumFileName)
            // A missing file ends in IOException and an object that is not a HashMap yields null;
            // both leave an empty podium table.
            _multiplicationPodiums.value = multiplicationInputStream.use { ObjectInputStream(it).readObject() } as? HashMap<Int, TopThreeScores> ?: HashMap()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            _multiplicationPodiums.value = HashMap()
        } catch (e: IOException) {
            e.printStackTrace()
            _multiplicationPodiums.value = HashMap()
        } catch (e: ClassCastException) {
            e.printStackTrace()
            _multiplicationPodiums.value = HashMap()
        }

        try {
            val divisionInputStream = FileInputStream(context.filesDir.toString() + "/" + divisionPodiumFileName)
            _divisionPodiums.value = divisionInputStream.use { ObjectInputStream(it).readObject() } as? HashMap<Int, TopThreeScores> ?: HashMap()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            _divisionPodiums.value = HashMap()
        } catch (e: IOException) {
            e.printStackTrace()
            _divisionPodiums.value = HashMap()
        } catch (e: ClassCastException) {
            e.printStackTrace()
            _divisionPodiums.value = HashMap()
        }
    }

    private fun loadStats() {
        Log.d(StatsRepository::class.java.simpleName, "Statistics are loading...")
        try {
            val inputStream = FileInputStream(context.filesDir.toString() + "/" + MULTIPLICATION.statsKey)
            val o = inputStream.use { ObjectInputStream(it).readObject() }
            multiplicationStats = o as HashMap<Calculation, String?>
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            multiplicationStats = HashMap()
        } catch (e: IOException) {
            e.printStackTrace()
            multiplicationStats = HashMap()
        } catch (e: ClassCastException) {
            e.printStackTrace()
            multiplicationStats = HashMap()
        }

        // A copy, so answers recorded into the map later make the next load a new value.
        _multiplicationStats.value = HashMap(multiplicationStats)

        try {
            val inputStream = FileInputStream(context.filesDir.toString() + "/" + DIVISION.statsKey)
            val o = inputStream.use { ObjectInputStream(it).readObject() }
            divisionStats = o as HashMap<Calculation, String?>
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            divisionStats = HashMap()
        } catch (e: IOException) {
            e.printStackTrace()
            divisionStats = HashMap()
        } catch (e: ClassCastException) {
            e.printStackTrace()
            divisionStats = HashMap()
        }

        _divisionStats.value = HashMap(divisionStats)
    }

    /**
     * Writes the multiplication map and then the division map, replacing each file. If the first
     * write throws, the division file is left untouched and false is returned without reloading.
     * On success, loadStats rereads both files, so the working maps become the deserialized
     * objects and both flows get fresh copies.
     */
    fun persistStats(): Boolean {
        Log.d(StatsRepository::class.java.simpleName, "persistStats called")
        try {
            val multiplicationWriter = ObjectOutputStream(
                context.openFileOutput(MULTIPLICATION.statsKey, Context.MODE_PRIVATE)
            )
            multiplicationWriter.writeObject(multiplicationStats)
            multiplicationWriter.close()

            val divisionWriter = ObjectOutputStream(
                context.openFileOutput(DIVISION.statsKey, Context.MODE_PRIVATE)
            )
            divisionWriter.writeObject(divisionStats)
            divisionWriter.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        loadStats()
        return true
    }

    /**
     * Clears the working maps and writes them out. If that fails, the maps and flows are reloaded
     * from whatever the files now hold. Podiums are cleared either way, and true means both steps
     * succeeded.
     */
    fun resetStats(): Boolean {
        Log.d(StatsRepository::class.java.simpleName, "resetStats called")
        multiplicationStats = HashMap()
        divisionStats = HashMap()
        val persisted = persistStats()
        if (!persisted) {
            loadStats()
        }
        val podiumsCleared = clearPodiums()
        return persisted && podiumsCleared
    }

    fun recordAnswer(calculationType: ArithmeticOperation, calculation: Calculation, correct: Boolean) {
        // For example, a calculation with no record that is answered right and then wrong ends as
        // TF. Any operation other than MULTIPLICATION goes to the division map. The change reaches
        // disk and the flows only on a later persistStats.
        val input = if (correct) "T" else "F"

        if (calculationType == MULTIPLICATION) {
            val current = multiplicationStats[calculation]
            if (current != null) {
                multiplicationStats[calculation] = current + input
            } else {
                multiplicationStats[calculation] = input
            }
        } else {
            val current = divisionStats[calculation]
            if (current != null) {
                divisionStats[calculation] = current + input
            } else {
                divisionStats[calculation] = input
            }
        }
    }

    /**
     * Reads the operation's table fresh from its file rather than from the flow, so a failed read
     * starts from an empty table that the write below then saves over the file. The score and
     * weight go into the TopThreeScores stored under key, and the rank that insert returns goes
     * into the result.
     */
    fun recordPodium(calculationType: ArithmeticOperation, key: Int, weight: Double, score: Int): PodiumResult {
        val file = if (calculationType == MULTIPLICATION) multiplicationPodiumFileName else divisionPodiumFileName
        val podium: HashMap<Int, TopThreeScores> = try {
            val inputStream = FileInputStream(context.filesDir.toString() + "/" + file)
            (inputStream.use { ObjectInputStream(it).readObject() } as? HashMap<Int, TopThreeScores>) ?: HashMap()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            HashMap()
        } catch (e: IOException) {
            e.printStackTrace()
            HashMap()
        } catch (e: ClassCastException) {
            e.printStackTrace()
            HashMap()
        }

        val topThreeScores = podium[key] ?: TopThreeScores()
        val rank = topThreeScores.insert(score, weight)
        // The result is built before the write so that a failed write can still return it, with
        // rank 0.
        val result = PodiumResult(calculationType, key, score, weight, rank, topThreeScores)

        podium[key] = topThreeScores

        try {
            val os = ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE))
            os.writeObject(podium)
            os.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return result.copy(rank = 0)
        }

        if (calculationType == MULTIPLICATION) {
            // The flow is set only after a successful write, so it shows only tables that were
            // saved.
            _multiplicationPodiums.value = podium
        } else {
            _divisionPodiums.value = podium
        }

        return result
    }

    private fun clearPodiums(): Boolean {
        // The same empty map is written to both files and published on both flows.
        val empty = HashMap<Int, TopThreeScores>()
        var multiplicationCleared = false
        var divisionCleared = false

        try {
            val os = ObjectOutputStream(context.openFileOutput(multiplicationPodiumFileName, Context.MODE_PRIVATE))
            os.writeObject(empty)
            os.close()
            multiplicationCleared = true
            _multiplicationPodiums.value = empty
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // FileNotFoundException is caught before its superclass IOException; when it fires, the
        // division flow keeps its previous table.
        try {
            val os = ObjectOutputStream(context.openFileOutput(divisionPodiumFileName, Context.MODE_PRIVATE))
            os.writeObject(empty)
            os.close()
            divisionCleared = true
            _divisionPodiums.value = empty
        } catch (e: FileNotFoundException) {
            // A missing division file does not count as a failure
            divisionCleared = true
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return multiplicationCleared && divisionCleared
    }

    companion object Factory {
        /**
         * Volatile makes a finished instance visible to other threads, so the check outside the
         * lock is enough once one exists.
         */
        @Volatile
        private var instance: StatsRepository? = null

        fun get(context: Context): StatsRepository {
            return instance ?: synchronized(this) {
                // The second check inside the lock means two threads racing past the first check
                // build only one repository. Keeping the application context means no
                // shorter-lived context is held.
                instance ?: StatsRepository(context.applicationContext).also { instance = it }
            }
        }
    }
}
