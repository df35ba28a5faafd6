/*
 * Presents a list of DailyRecordGroup as one RecyclerView list, with a search and config bar at
 * the top. rowTypes caches each row's view type, and getItemViewType reads only that cache. So
 * rowTypes must be rebuilt after any change to the groups, their children or a collapsed flag.
 * Positions are mapped back to groups and children by walking the groups in order, counting each
 * header and, when the group is expanded, its children. Edits go through toggleGroup, replaceChild
 * and removeChild. Each one updates the data, rebuilds the cache where needed and sends the
 * matching fine-grained notifications.
 */
package custom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrario.dailymoneymanager.R;

import java.util.ArrayList;
import java.util.List;

import model.BaseTransaction;
import model.DailyEntry;
import model.Transaction;
import model.view.AccountOption;
import model.view.DailyRecordGroup;
import custom.overview.DailyAmountHolder;
import custom.overview.DailyTransactionHolder;
import custom.overview.EmptyViewHolder;
import custom.overview.MonthHeaderHolder;
import custom.overview.SearchHolder;
import custom.overview.TransferHolder;

/**
 * Flat list over the groups. Position 0 is the config bar; each group then contributes a header
 * followed by its children unless it is collapsed. Example: group A is expanded with 2 children
 * and group B is collapsed with 3. Then 0 is the bar, 1 is A's header, 2 and 3 are A's children, 4
 * is B's header, and the count is 5.
 */
public class GroupedHistoryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * getItemViewType indexes this by adapter position, so it must have an entry for every
     * position currently shown.
     */
    private List<Integer> rowTypes;
    private List<DailyRecordGroup> groups;
    private AccountOption accountOption;

    /**
     * Bound only into the config bar at row 0, together with historyType.
     */
    private String filterText;
    private int historyType;

    /**
     * One listener is shared by every header and child row; the config bar gets configListener
     * instead.
     */
    private View.OnClickListener rowClickListener;
    private SearchHolder.SearchListener configListener;

    /**
     * These setters only store the value. A row shows the new value only after it is rebound, for
     * example through a notify call.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    /**
     * Headers, transfer rows and daily rows read this when they bind, so rows already on screen
     * keep the old option until they are rebound.
     */
    public void setAccountOption(AccountOption accountOption) {
        this.accountOption = accountOption;
    }

    /**
     * Returns the adapter's own list, so a caller that edits it bypasses rebuildRowTypes.
     */
    public List<DailyRecordGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<? extends DailyRecordGroup> groups) {
        // Only the outer list is copied. The groups and their child lists are shared with the
        // caller, so replaceChild and removeChild change them too.
        this.groups = new ArrayList<>(groups);
        rebuildRowTypes();
        notifyDataSetChanged();
    }

    // row types: 0 config bar, 1 group header, 2 normal transaction, 3 transfer, 4 daily entry
    private void rebuildRowTypes() {
        // Built in a local list and assigned at the end, so rowTypes is replaced in one step.
        List<Integer> rowTypes = new ArrayList<>();
        rowTypes.add(0);
        for (int i = 0; i < groups.size(); i++) {
            DailyRecordGroup group = groups.get(i);
            // A group with no records gets no header row at all.
            if (group.getRecords().size() > 0) {
                rowTypes.add(1);
                if (!group.isCollapsed()) {
                    for (BaseTransaction child : group.getRecords()) {
                        if (child.getKind() == 0) {
                            // Kind 0 is a Transaction. A type of "transfer" selects row type 3.
                            rowTypes.add(((Transaction) child).getType().equals("transfer") ? 3 : 2);
                        } else {
                            // Any kind other than 0 gets the daily-entry row type, and
                            // onBindViewHolder casts that child to DailyEntry.
                            rowTypes.add(4);
                        }
                    }
                }
            }
        }
        this.rowTypes = new ArrayList<>(rowTypes);
    }

    /**
     * Position must be a header row. Example from above, position 4: remaining starts at 3. A's 2
     * children and its header bring it to 0, so index is 1 (B).
     */
    public DailyRecordGroup getGroupAt(int position) {
        // Subtracting 1 skips the config bar. Each loop step then uses up one header, plus that
        // group's children when it is expanded.
        int remaining = position - 1;
        int index = 0;
        for (; remaining > 0; remaining--, index++) {
            DailyRecordGroup group = groups.get(index);
            if (!group.isCollapsed()) {
                remaining -= group.getRecords().size();
            }
        }
        return groups.get(index);
    }

    public BaseTransaction getChildAt(int position) {
        int[] indices = positionToIndices(position);
        // position must be a child row: for a header the child index is -1.
        return groups.get(indices[0]).getRecords().get(indices[1]);
    }

    /**
     * Returns {group index, child index}. Example, position 3: remaining 2 → 1 → -1, then add back
     * 3 → 2, giving {0, 1}. A header position gives a child index of -1, and a position past the
     * end gives {0, 0}.
     */
    private int[] positionToIndices(int position) {
        int remaining = position - 1;
        int index = 0;
        for (; index < groups.size(); index++) {
            DailyRecordGroup group = groups.get(index);
            // Subtracts this group's header and then its visible children. Once remaining reaches
            // 0 or below, the position lies inside this group.
            remaining -= 1;
            remaining -= (group.isCollapsed() ? 0 : group.getRecords().size());
            if (remaining <= 0) {
                // Adding this group's row count back gives the offset within the group, where 1 is
                // the header; minus 1 then gives the child index.
                remaining += (1 + (group.isCollapsed() ? 0 : group.getRecords().size()));
                return new int[]{index, remaining-1};
            }
        }
        return new int[]{0, 0};
    }

    /**
     * getItemViewType reads rowTypes, so rowTypes is rebuilt as soon as collapsed changes. Returns
     * the new collapsed state.
     */
    public boolean toggleGroup(int position) {
        // Must be called with the header's position, since getGroupAt assumes it.
        DailyRecordGroup group = getGroupAt(position);
        group.setCollapsed(!group.isCollapsed());
        rebuildRowTypes();
        // Rebinds the header for its new collapsed state, then reports the children below it as
        // removed or inserted.
        notifyItemChanged(position);
        if (group.isCollapsed()) {
            // The child count equals the number of rows that disappear, or appear, directly below
            // the header.
            notifyItemRangeRemoved(position+1, group.getRecords().size());
        } else {
            notifyItemRangeInserted(position+1, group.getRecords().size());
        }
        return group.isCollapsed();
    }

    /**
     * rowTypes is not rebuilt here, so the replacement must keep the same row type as the old
     * child.
     */
    public void replaceChild(int position, BaseTransaction child) {
        // indices selects the child to swap. groupPosition is the header to rebind, so it reflects
        // the group's changed contents.
        int[] indices = positionToIndices(position);
        int groupPosition = findGroupPosition(position);
        ((List<BaseTransaction>) groups.get(indices[0]).getRecords()).set(indices[1], child);
        notifyItemChanged(position);
        notifyItemChanged(groupPosition);
    }

    public void removeChild(int position) {
        int[] indices = positionToIndices(position);
        // Computed before the removal and the rebuild, while rowTypes still lists this position as
        // a child.
        int groupPosition = findGroupPosition(position);
        groups.get(indices[0]).getRecords().remove(indices[1]);
        rebuildRowTypes();
        // Notified after rebuildRowTypes, so the RecyclerView reads the new types for the
        // positions that shifted.
        notifyItemRemoved(position);
        // The rebuild above already skipped the now-empty group, so removing it from groups keeps
        // rowTypes consistent.
        if (groups.get(indices[0]).getRecords().size() == 0) {
            groups.remove(indices[0]);
            // groupPosition is still valid here because the header comes before the removed child,
            // so the removal did not move it.
            notifyItemRemoved(groupPosition);
        } else {
            // Otherwise the header is rebound to show the smaller group.
            notifyItemChanged(groupPosition);
        }
    }

    /**
     * Walks back to the nearest header (type 1). Returns 0, the config bar, if none is found
     * before index 0.
     */
    private int findGroupPosition(int startFrom) {
        int pos = 0;
        // The loop stops at index 1, so index 0, the config bar, is never checked.
        for (int index = startFrom; index > 0; index--) {
            if (rowTypes.get(index) == 1) {
                pos = index;
                break;
            }
        }
        return pos;
    }

    public GroupedHistoryAdapter(Context context, List<DailyRecordGroup> groups, AccountOption accountOption,
                                 int historyType, View.OnClickListener rowClickListener,
                                 SearchHolder.SearchListener configListener) {
        this.context = context;
        this.accountOption = accountOption;
        // The outer list is copied the same way as in setGroups.
        this.groups = new ArrayList<>(groups);
        this.filterText = "";
        this.historyType = historyType;
        // Built here so getItemViewType works before setGroups is ever called.
        rebuildRowTypes();
        this.rowClickListener = rowClickListener;
        this.configListener = configListener;
    }

    @Override
    public int getItemViewType(int position) {
        return rowTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        // Rows are inflated with a null parent, so the RecyclerView does not apply the layout
        // params of the row XML's root.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.layout_history_list_parent_row, null);
                // Every row except the config bar shares this click listener, which has to work
                // out the row's position for itself.
                view.setOnClickListener(rowClickListener);
                holder = new MonthHeaderHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.layout_history_list_child_row_normal, null);
                view.setOnClickListener(rowClickListener);
                holder = new DailyTransactionHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.layout_history_list_child_row_transfer, null);
                view.setOnClickListener(rowClickListener);
                holder = new TransferHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.layout_history_list_child_row_daily, null);
                view.setOnClickListener(rowClickListener);
                holder = new DailyAmountHolder(view);
                break;
            case 0:
                view = inflater.inflate(R.layout.layout_history_config_bar, null);
                // The bar receives configListener and no row click listener.
                holder = new SearchHolder(view, configListener);
                break;
            default:
                // Only reached for types outside 0 to 4.
                holder = new EmptyViewHolder(new View(context));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from rowTypes, so the casts below match the holder that
        // onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                SearchHolder searchHolder = (SearchHolder) holder;
                searchHolder.bind(filterText, historyType);
                break;
            case 1:
                MonthHeaderHolder headerHolder = (MonthHeaderHolder) holder;
                // Headers are resolved through getGroupAt and children through getChildAt; both
                // count using the current collapsed flags.
                DailyRecordGroup group = getGroupAt(position);
                headerHolder.bind(group, accountOption);
                break;
            case 2:
                DailyTransactionHolder normalHolder = (DailyTransactionHolder) holder;
                normalHolder.bind((Transaction) getChildAt(position));
                break;
            case 3:
                TransferHolder transferHolder = (TransferHolder) holder;
                transferHolder.bind((Transaction) getChildAt(position), accountOption);
                break;
            case 4:
                DailyAmountHolder dailyHolder = (DailyAmountHolder) holder;
                dailyHolder.bind((DailyEntry) getChildAt(position), accountOption);
                break;
        }
    }

    /**
     * Counts every group, including empty ones that rebuildRowTypes gives no header.
     */
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getItemCount() {
        // Starts at 1 for the config bar. Each group then adds its header, plus its children if
        // expanded.
        int count = 1;
        for (DailyRecordGroup group : groups) {
            count += (group.isCollapsed() ? 0 : group.getRecords().size());
            count++;
        }
        return count;
    }

    /**
     * Only row 0 is bound from filterText.
     */
    public void reset() {
        // notifyItemChanged(0) rebinds the config bar, so the empty text replaces whatever it
        // showed before.
        this.filterText = "";
        notifyItemChanged(0);
    }
}
