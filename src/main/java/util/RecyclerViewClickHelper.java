/*
 * Gives a RecyclerView a single item-click callback. On creation it listens for children being
 * attached and sets one shared OnClickListener on each of them, which replaces any click listener
 * set on that item view. A click maps the view back to its holder and passes the holder's binding
 * adapter position to the current OnItemClickListener. The listener can be set or swapped at any
 * time, because every click reads the field afresh.
 */
package util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a click on any item of a RecyclerView with the item's adapter position.
 */
public final class RecyclerViewClickHelper {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION comes back while the item is being removed or its adapter data is
            // pending, and such clicks are dropped.
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private RecyclerViewClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static RecyclerViewClickHelper addTo(RecyclerView recyclerView) {
        return new RecyclerViewClickHelper(recyclerView);
    }

    public RecyclerViewClickHelper setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }
}
