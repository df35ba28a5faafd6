/*
 * Lists the current account's transactions as groups in a single-column RecyclerView. The group
 * containing the current month is expanded, and every row is edited in place after an edit screen
 * returns. The history type comes from preferences in onCreate and is passed to the adapter and to
 * every query. onResume reloads only when the first group looks changed, while an account change,
 * a search or a new history type always reapply. Row taps are routed by view type to the adapter,
 * the edit activities or a day dialog. Any result with request code 1 is patched into the adapter
 * at the row position that was sent out.
 */
package custom.analytic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welrario.dailymoneymanager.R;
import com.welrario.dailymoneymanager.UpdateRecordActivity;
import com.welrario.dailymoneymanager.UpdateTransferActivity;

import custom.adapter.GroupedHistoryAdapter;
import custom.overview.SearchHolder;
import custom.fragments.BaseFragment;
import custom.dialog.HistoryDialogFragment;
import custom.dialog.ListFragment;
import model.BaseTransaction;
import model.DailyEntry;
import model.Transaction;
import model.view.DailyRecordGroup;
import model.view.DaySummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, SearchHolder.SearchListener {

    private GroupedHistoryAdapter adapter;

    private RecyclerView historyList;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Only 0 and 1 are set by onTypeClick, and the value is kept in "prefkey_history_type" so it
     * survives restarts.
     */
    private int historyType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        historyType = preferences.getInt("prefkey_history_type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        historyList = (RecyclerView) view.findViewById(R.id.history_rv);

        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // The adapter starts empty, so onResume's first pass always applies records. The fragment
        // is passed twice, as click listener and as search listener.
        adapter = new GroupedHistoryAdapter(getActivity(), new ArrayList<DailyRecordGroup>(), currentAccount, historyType, this, this);

        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The management focus preference defaults to the "expense and income" label, as in every
        // other query here.
        List<? extends DailyRecordGroup> history = dataLoader.getTransactionsByType(
                currentAccount.getId(),
                historyType,
                preferences.getString("prefkey_management_focus", getResources().getString(R.string.label_expense_and_income)));

        // Reapplies when the adapter is empty, when the new history is empty, or when the first
        // group differs in record count or in the amount or id of its first record. Otherwise the
        // current list, with its collapse state and scroll, is kept.
        if (adapter.getGroupCount() == 0 || history.size() == 0
                || (history.size() > 0
                && (history.get(0).getRecords().size() != adapter.getGroups().get(0).getRecords().size()
                || history.get(0).getRecords().get(0).getAmount() != adapter.getGroups().get(0).getRecords().get(0).getAmount()
                || history.get(0).getRecords().get(0).getId() != adapter.getGroups().get(0).getRecords().get(0).getId())))
            applyRecords(history);
    }

    /**
     * Group months are 1-based, so month minus 1 is compared with Calendar's 0-based month. Only
     * the first group of the current month and year is expanded. adapter.reset runs before
     * setGroups so nothing from the previous list carries over.
     */
    private void applyRecords(List<? extends DailyRecordGroup> history) {
        for (DailyRecordGroup group : history) {
            if (group.getMonth() - 1 == Calendar.getInstance().get(Calendar.MONTH) && group.getYear() == Calendar.getInstance().get(Calendar.YEAR)) {
                group.setCollapsed(false);
                break;
            }
        }

        adapter.reset();
        adapter.setGroups(history);
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);

        // The adapter keeps its own account reference, so it is refreshed before the records of
        // the newly chosen account are loaded.
        adapter.setAccountOption(currentAccount);

        applyRecords(dataLoader.getTransactionsByType(
                currentAccount.getId(),
                historyType,
                preferences.getString("prefkey_management_focus", getResources().getString(R.string.label_expense_and_income))));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The extras mirror the ones put on the intents in onClick and showRecordDialog;
            // action 2 replaces a row and action 3 removes it.
            int position = data.getIntExtra("adapter_position", 0);
            int action = data.getIntExtra("action", 0);
            int type = data.getIntExtra("record_type", 0);
            Transaction record = (Transaction) data.getSerializableExtra("record");

            // Type 0 comes from a direct record or transfer row, and the returned record replaces
            // that row as is. Type 1 comes from the day dialog, where the row is a day entry.
            if (type == 0) {
                if (action == 2)
                    adapter.replaceChild(position, record);
                else if (action == 3)
                    adapter.removeChild(position);
            } else if (type == 1) {
                // The day is reloaded so its row gets a fresh total. On delete, the row is removed
                // only once the day has no records left, and otherwise gets the new total.
                DaySummary daySummary = dataLoader.getDailyTransactions(currentAccount.getId(), managementFocus, adapter.getChildAt(position).getDate());
                daySummary.setOrganizerId(currentAccount.getId());

                DailyEntry dailyEntry = new DailyEntry();
                dailyEntry.setDate(adapter.getChildAt(position).getDate());
                dailyEntry.setAmount(daySummary.getTotal());

                if (action == 2 || action == 3 && daySummary.getRecords().size() > 0)
                    adapter.replaceChild(position, dailyEntry);
                else if (action == 3)
                    adapter.removeChild(position);
            }
        }
    }

    /**
     * Any earlier dialog under the same tag is dismissed before the new one is shown, so only one
     * day dialog is open.
     */
    private void showRecordDialog(final int position) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("tag_fragment_daily_history_dialog");
        if (prev != null) {
            HistoryDialogFragment dialog = (HistoryDialogFragment) prev;
            if (dialog.getDialog() != null)
                dialog.getDialog().dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        BaseTransaction entry = adapter.getChildAt(position);
        // The row date is split on "-" into year, month and day parts, with each part parsed as an
        // integer.
        int year = Integer.valueOf(entry.getDate().split("-")[0]);
        int month = Integer.valueOf(entry.getDate().split("-")[1]) - 1;
        int day = Integer.valueOf(entry.getDate().split("-")[2]);

        Bundle args = new Bundle();
        args.putInt("year", year);
        // The month is moved to 0-based and back again, so the dialog receives it as written in
        // the date.
        args.putInt("month", month + 1);
        args.putInt("day", day);
        args.putInt("organizer_id", currentAccount.getId());
        args.putString("management_focus", managementFocus);
        HistoryDialogFragment historyDialogFragment = new HistoryDialogFragment();

        historyDialogFragment.setListener(new HistoryDialogFragment.HistoryListener() {
            @Override
            public void onItemSelected(HistoryDialogFragment dialog, Transaction data) {

                // A transfer opens the transfer editor and anything else the record editor. Record
                // type 1 and the day row's position let onActivityResult refresh that day's total.
                Class cls = data.getType().equals("transfer") ? UpdateTransferActivity.class : UpdateRecordActivity.class;
                Intent intent = new Intent(getActivity(), cls);
                intent.putExtra("record", data);
                intent.putExtra("record_type", 1);
                intent.putExtra("adapter_position", position);
                startActivityForResult(intent, 1);
            }
        });

        historyDialogFragment.setArguments(args);
        historyDialogFragment.show(getChildFragmentManager(), "tag_fragment_daily_history_dialog");
    }

    @Override
    public void onClick(View v) {
        final int position = historyList.getChildAdapterPosition(v);

        // The view type chooses the action: 1 for a group header, 2 for a record, 3 for a
        // transfer, 4 for a day entry. Any other type does nothing.
        int action = adapter.getItemViewType(position);

        switch (action) {
            case 1:
                boolean animate = adapter.toggleGroup(position);

                // When toggleGroup returns false, the header is scrolled to the top of the list
                // instead.
                if (!animate)
                    ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                break;
            case 2:
                BaseTransaction record = adapter.getChildAt(position);
                Intent intent = new Intent(getActivity(), UpdateRecordActivity.class);
                intent.putExtra("record", record);
                // Record type 0 tells onActivityResult to put the returned record straight back at
                // this position.
                intent.putExtra("record_type", 0);
                intent.putExtra("adapter_position", position);
                startActivityForResult(intent, 1);
                break;
            case 3:
                BaseTransaction transfer = adapter.getChildAt(position);
                Intent transferIntent = new Intent(getActivity(), UpdateTransferActivity.class);
                transferIntent.putExtra("record", transfer);
                transferIntent.putExtra("record_type", 0);
                transferIntent.putExtra("adapter_position", position);
                startActivityForResult(transferIntent, 1);
                break;
            case 4:
                showRecordDialog(position);
                break;
        }
    }

    @Override
    public void onSearch(EditText editText) {
        String input = editText.getText().toString();

        // The focus is read here from the default shared preferences and not through the inherited
        // preferences field.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        List<? extends DailyRecordGroup> history = dataLoader.getFilteredTransactions(currentAccount.getId(), historyType,
                sharedPref.getString("prefkey_management_focus", getActivity().getResources().getString(R.string.label_expense_and_income)), input);

        // As in applyRecords, the current month's group is expanded. The adapter is not reset
        // here, and the filter text is set before the groups so the adapter has it for the new
        // list.
        for (DailyRecordGroup group : history) {
            if (group.getMonth() - 1 == Calendar.getInstance().get(Calendar.MONTH) && group.getYear() == Calendar.getInstance().get(Calendar.YEAR)) {
                group.setCollapsed(false);
                break;
            }
        }

        adapter.setFilterText(input);
        adapter.setGroups(history);

        // The keyboard is hidden once results are shown, using the search field's window token.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onTypeClick(int extra) {
        Bundle args = new Bundle();
        args.putString("title", getResources().getString(R.string.label_history_type));
        args.putStringArray("array", getResources().getStringArray(R.array.array_history_type_descriptions));

        ListFragment listFragment = new ListFragment();
        listFragment.setListener(new ListFragment.ListFragmentListener() {
            @Override
            public void onItemSelected(ListFragment dialog, int which) {
                int type;

                // Index 0 maps to type 0, and every other index maps to type 1.
                if (which == 0)
                    type = 0;
                else
                    type = 1;

                try {
                    // Choosing the type already shown skips the reload and the preference write
                    // and only closes the dialog.
                    if (historyType != type) {
                        historyType = type;
                        adapter.setHistoryType(historyType);

                        List<? extends DailyRecordGroup> history = dataLoader.getTransactionsByType(
                                currentAccount.getId(),
                                historyType,
                                preferences.getString("prefkey_management_focus", getResources().getString(R.string.label_expense_and_income)));

                        applyRecords(history);

                        // commit writes the preference synchronously, so the new type is stored
                        // before the dialog closes.
                        preferences.edit().putInt("prefkey_history_type", historyType).commit();
                    }

                    dialog.getDialog().dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listFragment.setArguments(args);
        listFragment.show(getChildFragmentManager(), "tag_fragment_list_dialog");
    }
}
