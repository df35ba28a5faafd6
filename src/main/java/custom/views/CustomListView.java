/*
 * An abstract LinearLayout that turns a list of items into child views built by the subclass.
 * setData swaps the backing list. refresh removes all children and calls createItemView for each
 * index in order. Each row's click handler captures its own position and reports it to whatever
 * listener is set when the click happens. Rows are plain children, so getItemView is just
 * getChildAt and is valid only until the next refresh.
 */
package custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list that builds one row per item through createItemView. setData only stores the items;
 * refresh rebuilds the rows. A tap on a row reports its position to the item selected listener.
 */
public abstract class CustomListView<T> extends LinearLayout {

    protected Context context;
    protected List<T> items;

    /**
     * Read when a click happens, so a listener set after refresh still receives clicks.
     */
    private ItemSelectedListener itemSelectedListener;

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Runs from every constructor, before the subclass's own fields are initialised.
     */
    protected void init(Context context) {
        this.context = context;
        // Starts empty, so a refresh before any setData builds no rows.
        items = new ArrayList<T>();
        setOrientation(VERTICAL);
    }

    /**
     * Builds the row view for the item at the given position.
     */
    protected abstract View createItemView(int position);

    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * Keeps the given list itself (not a copy); call refresh to show it.
     */
    public void setData(List<T> items) {
        this.items = items;
    }

    public List<T> getItemList() {
        return items;
    }

    /**
     * The row view of the given position, as built by the last refresh.
     */
    public View getItemView(int position) {
        return getChildAt(position);
    }

    /**
     * Removes every row and builds one new row per item.
     */
    public void refresh() {
        removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            // A final copy of i, so each row's click handler reports its own index rather than a
            // later value of the loop variable.
            final int position = i;
            View row = createItemView(position);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(position, view);
                    }
                }
            });
            // Rows are added in item order, which keeps each child's index equal to its item's
            // position for getItemView.
            addView(row);
        }
    }

    public interface ItemSelectedListener {
        void onItemSelected(int position, View view);
    }
}
