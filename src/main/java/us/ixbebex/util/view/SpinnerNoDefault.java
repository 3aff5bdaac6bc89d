package us.ixbebex.util.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner with no default choice: an empty item after the given ones is shown while nothing is
 * chosen, and it is left out of the drop-down list. Its position is one past the given items.
 */
public class SpinnerNoDefault extends Spinner {
    private @LayoutRes int mItemLayout = android.R.layout.simple_spinner_item;
    private @LayoutRes int mDropdownLayout = android.R.layout.simple_spinner_dropdown_item;
    private List<String> mItems = new ArrayList<>();

    public SpinnerNoDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(List<String> items, @LayoutRes int itemLayout, @LayoutRes int dropdownLayout) {
        mItemLayout = itemLayout;
        mDropdownLayout = dropdownLayout;
        updateWithAndNotify(items);
    }

    /** Shows new items with nothing chosen. A fresh adapter keeps the empty item's position in place. */
    public void updateWithAndNotify(List<String> items) {
        mItems = new ArrayList<>(items);
        mItems.add("");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), mItemLayout, mItems) {
            @Override
            public int getCount() {
                return Math.max(0, super.getCount() - 1);
            }
        };
        adapter.setDropDownViewResource(mDropdownLayout);
        setAdapter(adapter);
        setNoValue();
    }

    public void setNoValue() {
        setSelection(mItems.size() - 1);
    }
}
