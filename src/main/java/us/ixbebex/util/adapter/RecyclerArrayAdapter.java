package us.ixbebex.util.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter backed by a list of items; a null list is taken as an empty one.
 */
public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<T> mItems;

    public RecyclerArrayAdapter(List<T> items) {
        setItems(items);
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return getActualItemCount();
    }

    /**
     * The number of items in the list, whatever rows a subclass adds around them.
     */
    public int getActualItemCount() {
        return mItems.size();
    }

    public List<T> getItems() {
        return mItems;
    }

    public void setItems(List<T> items) {
        mItems = items != null ? items : new ArrayList<T>();
    }

    public interface OnItemClickListener<T> {
        void onItemClicked(T item);
    }
}
