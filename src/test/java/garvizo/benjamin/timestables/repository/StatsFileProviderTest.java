/*
 * Writes serialized maps under the stats file names into the app's files directory, then starts
 * StatsFileProvider. The provider finishes during setup and hands the maps back as result extras,
 * or cancels when the files are absent.
 */
package garvizo.benjamin.timestables.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import garvizo.benjamin.timestables.Calculation;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StatsFileProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Serializes one object into the files directory under the given name, in the form the
     * provider hands back as equal maps.
     */
    private void write(String name, Serializable map) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(context.getFilesDir() + "/" + name))) {
            out.writeObject(map);
        }
    }

    private ShadowActivity startForResult() {
        // An explicit intent to StatsFileProvider; setup runs it to its end, so isFinishing
        // already holds when the result is read.
        Intent request = new Intent().setClassName(context, StatsFileProvider.class.getName());
        StatsFileProvider provider = Robolectric.buildActivity(StatsFileProvider.class, request).setup().get();
        assertTrue(provider.isFinishing());
        return shadowOf(provider);
    }

    @Test
    public void returnsTheStatsMaps() throws Exception {
        write("statsMultiplication", new HashMap<>(Map.of(new Calculation(2, 3), "TTF")));
        write("HashMapTrue", new HashMap<>(Map.of(new Calculation(2, 3), 2)));
        write("HashMapWrong", new HashMap<>(Map.of(new Calculation(2, 3), 1)));
        ShadowActivity result = startForResult();
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        // The extra keys differ in case from the file names: the file "HashMapTrue" comes back as
        // "hashMapTrue".
        assertEquals(Map.of(new Calculation(2, 3), "TTF"), data.getSerializableExtra("statsMultiplication"));
        assertEquals(Map.of(new Calculation(2, 3), 2), data.getSerializableExtra("hashMapTrue"));
        assertEquals(Map.of(new Calculation(2, 3), 1), data.getSerializableExtra("hashMapWrong"));
    }

    @Test
    public void cancelsWithoutFiles() {
        ShadowActivity result = startForResult();
        // With no files written the result is RESULT_CANCELED, and the result intent exists but
        // carries no extras.
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertNull(result.getResultIntent().getExtras());
    }
}
