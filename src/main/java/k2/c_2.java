package k2;

import java.util.AbstractList;
import java.util.List;

/**
 * Subclasses supply size through b() and removal through e(int); both overrides are final.
 */
public abstract class c_2 extends AbstractList implements List, kotlin.jvm.internal.markers.KMutableList {
    protected c_2() {}

    public abstract int b();

    public abstract Object e(int index);

    @Override
    public final Object remove(int index) {
        return this.e(index);
    }

    @Override
    public final int size() {
        return this.b();
    }
}
