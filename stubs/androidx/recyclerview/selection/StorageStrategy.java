// Stand-in for StorageStrategy of androidx.recyclerview:recyclerview-selection, which no registry here serves.
package androidx.recyclerview.selection;

import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class StorageStrategy<K> {
    private static final String KEYS = "keys";

    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<Long>() {
            @Override
            Bundle asBundle(Set<Long> selection) {
                long[] keys = new long[selection.size()];
                int i = 0;
                for (Long key : selection) {
                    keys[i++] = key;
                }
                Bundle bundle = new Bundle();
                bundle.putLongArray(KEYS, keys);
                return bundle;
            }

            @Override
            Set<Long> asSelection(Bundle bundle) {
                Set<Long> selection = new LinkedHashSet<>();
                // The library also stores the key type and gives null from asSelection when it
                // does not match; this stub keeps only the keys.
                long[] keys = bundle.getLongArray(KEYS);
                if (keys != null) {
                    for (long key : keys) {
                        selection.add(key);
                    }
                }
                return selection;
            }
        };
    }

    abstract Bundle asBundle(Set<K> selection);

    abstract Set<K> asSelection(Bundle bundle);
}
