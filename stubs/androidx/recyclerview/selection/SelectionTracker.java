// Stand-in for SelectionTracker of androidx.recyclerview:recyclerview-selection, which no registry here serves.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Selects the tapped item of a RecyclerView and redraws the items whose state changed. */
public final class SelectionTracker<K> {
    private final String selectionId;
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final StorageStrategy<K> storage;
    private final SelectionPredicate<K> predicate;
    private final Set<K> selection = new LinkedHashSet<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    private SelectionTracker(Builder<K> builder) {
        selectionId = builder.selectionId;
        recyclerView = builder.recyclerView;
        keyProvider = builder.keyProvider;
        storage = builder.storage;
        predicate = builder.predicate;
        ItemDetailsLookup<K> detailsLookup = builder.detailsLookup;
        // Any single tap on a keyed item selects it here. In the library, a tap selects only once
        // a selection exists or in the item's selection hotspot, a long press starts selection,
        // and a tap on a selected item deselects it.
        GestureDetector tapDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                return details != null && details.getSelectionKey() != null && select(details.getSelectionKey());
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                tapDetector.onTouchEvent(e);
                return false;
            }
        });
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean isSelected(K key) {
        return selection.contains(key);
    }

    /** Selects the key; where only one item may be selected, the others are deselected first. */
    public boolean select(K key) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) {
            return false;
        }
        if (!predicate.canSelectMultiple()) {
            for (K other : new ArrayList<>(selection)) {
                selection.remove(other);
                notifyItemStateChanged(other, false);
            }
        }
        selection.add(key);
        notifyItemStateChanged(key, true);
        return true;
    }

    public void onSaveInstanceState(Bundle state) {
        if (!selection.isEmpty()) {
            state.putBundle(stateKey(), storage.asBundle(selection));
        }
    }

    public void onRestoreInstanceState(Bundle state) {
        Bundle saved = state == null ? null : state.getBundle(stateKey());
        if (saved != null) {
            for (K key : storage.asSelection(saved)) {
                select(key);
            }
        }
    }

    private String stateKey() {
        return "androidx.recyclerview.selection:" + selectionId;
    }

    private void notifyItemStateChanged(K key, boolean selected) {
        int position = keyProvider.getPosition(key);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            // The library passes SELECTION_CHANGED_MARKER as a payload with this notification;
            // this stub passes none.
            adapter.notifyItemChanged(position);
        }
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onItemStateChanged(key, selected);
        }
    }

    public static final class Builder<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        /**
         * Left null unless withSelectionPredicate is called, whereas the library's builder
         * defaults to createSelectAnything.
         */
        private SelectionPredicate<K> predicate;

        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(this);
        }
    }

    /**
     * The library's observer also has onSelectionChanged, onSelectionRestored and
     * onSelectionRefresh; this stub only ever calls onItemStateChanged.
     */
    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(K key, boolean selected) {
        }
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSelectMultiple();
    }
}
