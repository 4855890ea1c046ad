package k2;

import java.util.Set;

abstract class J_2 extends I_2 {
    public static Set c() {
        return kotlin.collections.EmptySet.INSTANCE;
    }

    public static Set d(Object... elements) {
        // With no elements, returns c() instead of calling ArraysKt.toSet.
        return elements.length > 0 ? kotlin.collections.ArraysKt.toSet(elements) : c();
    }
}
