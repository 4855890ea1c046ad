// Stand-in for ItemKeyProvider of androidx.recyclerview:recyclerview-selection, which no registry here serves.
package androidx.recyclerview.selection;

public abstract class ItemKeyProvider<K> {
    /** Every key can be looked up at any time. */
    public static final int SCOPE_MAPPED = 0;

    /**
     * The scope is ignored here, while the library keeps it and reports it through hasAccess.
     */
    protected ItemKeyProvider(int scope) {
    }

    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
