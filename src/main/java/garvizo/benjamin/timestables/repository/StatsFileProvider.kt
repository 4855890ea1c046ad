/*
 * Reads up to three serialized maps keyed by Calculation from the app's files directory and
 * returns them as extras of a result intent. The result starts as cancelled. Each file that reads
 * and casts adds its extra and switches the result to OK. A missing or unreadable file only prints
 * a stack trace, so the caller may receive any subset of the three extras.
 */
package garvizo.benjamin.timestables.repository

import garvizo.benjamin.timestables.Calculation
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.io.FileInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.util.HashMap

class StatsFileProvider : AppCompatActivity() {

    private lateinit var mResultIntent: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResultIntent = Intent("org.example.timestables.RESULT_ACTION")
        // Set first, so that if all three reads fail the caller gets RESULT_CANCELED with an
        // intent that carries no extras.
        setResult(RESULT_CANCELED, mResultIntent)

        try {
            val fis = FileInputStream((applicationContext.filesDir.toString() + "/statsMultiplication"))
            // The type arguments are not checked at runtime; ClassCastException is thrown here
            // only when the object read is not a HashMap.
            val statsMultiplication = fis.use { ObjectInputStream(it).readObject() } as HashMap<Calculation, String?>
            Log.d(StatsFileProvider::class.java.simpleName, "File statsMultiplication found")
            mResultIntent.putExtra("statsMultiplication", statsMultiplication)
            setResult(RESULT_OK, mResultIntent)
            // finish() does not leave onCreate, so the two reads below still run and can add
            // extras to the same intent.
            finish()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

        try {
            val fis = FileInputStream((applicationContext.filesDir.toString() + "/HashMapTrue"))
            val hashMapTrue = fis.use { ObjectInputStream(it).readObject() } as HashMap<Calculation, Int?>
            Log.d(StatsFileProvider::class.java.simpleName, "File HashMapTrue found")
            mResultIntent.putExtra("hashMapTrue", hashMapTrue)
            setResult(RESULT_OK, mResultIntent)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

        try {
            val fis = FileInputStream((applicationContext.filesDir.toString() + "/HashMapWrong"))
            val hashMapWrong = fis.use { ObjectInputStream(it).readObject() } as HashMap<Calculation, Int?>
            Log.d(StatsFileProvider::class.java.simpleName, "File HashMapWrong found")
            mResultIntent.putExtra("hashMapWrong", hashMapWrong)
            setResult(RESULT_OK, mResultIntent)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        // Reached after all three attempts, whichever of the caught exceptions occurred.
        finish()
    }
}
