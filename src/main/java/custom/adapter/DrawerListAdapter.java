/*
 * Builds the rows of a navigation drawer from the management tab titles. The row whose title
 * equals the management label is drawn as an expandable parent that holds four fixed sub-items.
 * Plain rows show an icon, add a lock icon for titles outside a fixed set unless icons-only mode
 * is on, and are highlighted at the selected index. Tapping a plain row updates the selection,
 * calls onItemClick and redraws. The parent row toggles its sub-item container in place, and
 * because the adapter keeps the expanded flag, a rebuilt parent row reopens in the same state.
 * Sub-item taps go to onSubItemClick with their child index.
 */
package custom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import java.util.List;

public class DrawerListAdapter extends BaseAdapter {
    /**
     * onSubItemClick receives the child index first, then the parent row's position, the tapped
     * view and the sub-item container.
     */
    public interface DrawerListener {
        void onItemClick(int position, View view);
        void onSubItemClick(int position, int parentPosition, View view, View layout);
    }

    private Context context;
    private List<String> titles;
    private boolean showIconsOnly;
    private DrawerListener listener;
    /**
     * Points at the sub-item container of the most recently built parent row, and the parent's
     * click handler toggles whatever view this field holds.
     */
    private LinearLayout nestedContainer;
    /**
     * Kept in the adapter rather than a view, so the expansion state survives a rebuild of the
     * parent row.
     */
    private boolean nestedExpanded;
    /**
     * Position of the highlighted plain row; it starts at 0, so the first row is highlighted until
     * another is chosen.
     */
    private int selectedIndex;

    public DrawerListAdapter(Context context, boolean showIconsOnly, DrawerListener listener) {
        this.context = context;
        // createItemView reads the icon list from AppUtils with these same positions, so the
        // titles and icons must line up index by index.
        titles = AppUtils.getManagementTabTitles(context);
        this.showIconsOnly = showIconsOnly;
        this.listener = listener;
        selectedIndex = 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setIconsOnly(boolean iconsOnly) {
        this.showIconsOnly = iconsOnly;
    }

    /**
     * Clears and refills the held list in place; the drawer shows the new titles only after
     * notifyDataSetChanged.
     */
    public void reloadTitles() {
        titles.clear();
        titles.addAll(AppUtils.getManagementTabTitles(context));
    }

    public void setNestedExpanded(boolean expanded) {
        this.nestedExpanded = expanded;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // indexOf gives -1 when the management label is not among the titles, and then every row
        // is built as a plain item; otherwise the first matching position becomes the parent row.
        if (position == titles.indexOf(context.getResources().getString(R.string.label_management))) {
            rowView = createParentView(position, convertView, parent);
        } else {
            rowView = createItemView(position, convertView, parent);
        }
        return rowView;
    }

    private View createItemView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated each time, and the convertView assigned above is returned only
            // if inflation throws.
            rowView = inflater.inflate(R.layout.layout_drawer_list_item, null);
            TextView tvItem = (TextView) rowView.findViewById(R.id.item_tv);
            tvItem.setText(titles.get(position));
            Drawable icon = context.getResources().getDrawable(AppUtils.getManagementTabIcons(context).get(position));
            Drawable lockIcon = context.getResources().getDrawable(R.drawable.ic_lock);
            if (showIconsOnly) {
                tvItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            } else {
                // The five listed titles show only their icon, and any other title also gets the
                // lock drawable on the right; in icons-only mode no title gets the lock.
                if (titles.get(position).equals(context.getResources().getString(R.string.label_overview)) ||
                        titles.get(position).equals(context.getResources().getString(R.string.label_history)) ||
                        titles.get(position).equals(context.getResources().getString(R.string.label_budget)) ||
                        titles.get(position).equals(context.getResources().getString(R.string.label_exchange_rate)) ||
                        titles.get(position).equals(context.getResources().getString(R.string.label_management))) {
                    tvItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                } else {
                    tvItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, lockIcon, null);
                }
            }
            // With selectedIndex 2, for example, only the row at position 2 gets the pressed color
            // and the rest are transparent.
            rowView.setBackgroundResource(position == selectedIndex ?
                    R.color.color_drawer_list_item_pressed : android.R.color.transparent);
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The selection is stored before the listener runs, and
                        // notifyDataSetChanged then rebuilds the rows so the highlight moves. If
                        // the listener throws, the redraw is skipped but the new index stays.
                        selectedIndex = position;
                        listener.onItemClick(position, v);
                        DrawerListAdapter.this.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    private View createParentView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.layout_drawer_list_item_nested, null);
            final LinearLayout parentLayout = (LinearLayout) rowView.findViewById(R.id.parent_item_ll);
            final TextView tvItem = (TextView) rowView.findViewById(R.id.parent_item_tv);
            final ImageView indicatorView = (ImageView) rowView.findViewById(R.id.indicator_iv);
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the shared flag and then applies it to both the container and the
                    // indicator so they match: a down arrow means expanded and a right arrow means
                    // collapsed.
                    setNestedExpanded(!nestedExpanded);
                    nestedContainer.setVisibility(nestedExpanded ? View.VISIBLE : View.GONE);
                    indicatorView.setImageResource(nestedExpanded ? R.drawable.ic_down_white : R.drawable.ic_right_white);
                }
            });

            tvItem.setText(context.getResources().getString(R.string.label_management));
            Drawable icon = context.getResources().getDrawable(R.drawable.ic_management);
            tvItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

            // The four sub-items are added in a fixed order with child indices 0 to 3, whatever
            // the titles list holds.
            nestedContainer = (LinearLayout) rowView.findViewById(R.id.sub_item_container_ll);
            nestedContainer.addView(createSubItemView(nestedContainer, inflater,
                    context.getResources().getText(R.string.label_accounts).toString(), position, 0));
            nestedContainer.addView(createSubItemView(nestedContainer, inflater,
                    context.getResources().getText(R.string.label_categories).toString(), position, 1));
            nestedContainer.addView(createSubItemView(nestedContainer, inflater,
                    context.getResources().getText(R.string.label_quick_picks).toString(), position, 2));
            nestedContainer.addView(createSubItemView(nestedContainer, inflater,
                    context.getResources().getText(R.string.label_recurring_transactions).toString(), position, 3));
            // The layout is freshly inflated on each rebuild, so the stored expansion state has to
            // be applied again here.
            nestedContainer.setVisibility(nestedExpanded ? View.VISIBLE : View.GONE);
            indicatorView.setImageResource(nestedExpanded ? R.drawable.ic_down_white : R.drawable.ic_right_white);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Builds one sub-item row. The container is only passed through to the listener; the caller is
     * the one that adds the row to it.
     */
    private View createSubItemView(View container, LayoutInflater inflater,
                                   String title, final int parentPosition,
                                   final int childPosition) {
        final View rowView = inflater.inflate(R.layout.layout_drawer_list_item_small, null);
        TextView tvItem = (TextView) rowView.findViewById(R.id.item_tv);
        tvItem.setText(title);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubItemClick(childPosition, parentPosition, v, container);
            }
        });
        return rowView;
    }
}
