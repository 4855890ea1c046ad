package k2;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

abstract class I_2 {
    public static final Set a(Object element) {
        // Immutable: add or remove on the result throws UnsupportedOperationException.
        Set set = Collections.singleton(element);
        return set;
    }

    public static TreeSet b(Object... elements) {
        return (TreeSet)kotlin.collections.ArraysKt.toCollection(elements, new TreeSet());
    }
}
