package garvizo.benjamin.timestables;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

// class to read stats files from app directory and return data through Intent
public class StatsFileProvider extends AppCompatActivity {

    // initialize variables
    private Intent resultIntent;

    @Override
    // do actions at activity start
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // create Intent action
        resultIntent = new Intent("com.example.timestables.RESULT_ACTION");
        // Preset so the caller gets RESULT_CANCELED when none of the files can be read.
        setResult(RESULT_CANCELED, resultIntent);

        // catch exception if file doesn't exist
        try (FileInputStream fileIn = new FileInputStream(getApplicationContext().getFilesDir() + "/statsMultiplication")) {

            // read data from file
            ObjectInputStream objectIn = new ObjectInputStream(fileIn);
            // Raw cast; a file holding another type throws ClassCastException, which the catch
            // below covers.
            HashMap hashmap = (HashMap) objectIn.readObject();
            Log.d("FILE STATSMULTI EXISTS", "TRUE");

            // send hashMap through intent and pass to activities which ask for stats as result
            resultIntent.putExtra("statsMultiplication", hashmap);
            setResult(RESULT_OK, resultIntent);
            // finish() does not return; onCreate goes on to try the other two files.
            finish();
        } catch (ClassNotFoundException | IOException | ClassCastException e) {
            e.printStackTrace();
        }

        try (FileInputStream fileIn = new FileInputStream(getApplicationContext().getFilesDir() + "/HashMapTrue")) {

            ObjectInputStream objectIn = new ObjectInputStream(fileIn);
            HashMap hashmap = (HashMap) objectIn.readObject();
            Log.d("FILE HASHMTRUE EXISTS", "TRUE");

            resultIntent.putExtra("hashMapTrue", hashmap);
            // Any one file that reads successfully marks the result as OK.
            setResult(RESULT_OK, resultIntent);
        } catch (ClassNotFoundException | IOException | ClassCastException e) {
            e.printStackTrace();
        }

        try (FileInputStream fileIn = new FileInputStream(getApplicationContext().getFilesDir() + "/HashMapWrong")) {

            ObjectInputStream objectIn = new ObjectInputStream(fileIn);
            HashMap hashmap = (HashMap) objectIn.readObject();
            Log.d("FILE HASHMWRONG EXISTS", "TRUE");

            resultIntent.putExtra("hashMapWrong", hashmap);
            setResult(RESULT_OK, resultIntent);
        } catch (ClassNotFoundException | IOException | ClassCastException e) {
            e.printStackTrace();
        }

        // finish activity
        finish();
    }
}
