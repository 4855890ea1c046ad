package k2;

import java.util.Set;

abstract class J_2 extends I_2 {
    public static Set c() {
        return z_2.e;
    }

    public static Set d(Object... elements) {
        // With no elements, returns c() instead of calling j_2.w.
        return elements.length > 0 ? j_2.w(elements) : c();
    }
}
