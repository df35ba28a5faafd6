/*
 * Shows the account's overview modules in a single-column list driven by OverviewAdapter, where
 * each module is an integer type chosen from managementFocus. loadData reads the stored visibility
 * map, hands it to the adapter together with currentAccount and the type list, and redraws. It
 * runs when the view is created, when the base class reports a value change, and when a child
 * activity returns OK. A pull-to-refresh gesture enters an edit mode: pulling is disabled, hidden
 * modules are shown, a config module is added, and the save/cancel header appears 800 ms later.
 * Save stores the adapter's visibility map and cancel does not; both then leave edit mode and
 * reload.
 */
package custom.analytic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.welrario.dailymoneymanager.R;
import com.welrario.dailymoneymanager.UpdateRecordActivity;
import com.welrario.dailymoneymanager.UpdateTransferActivity;

import custom.adapter.OverviewAdapter;
import custom.fragments.BaseFragment;
import custom.dialog.HistoryOverviewDialog;
import custom.views.CButton;
import app.listener.ModuleActionListener;
import model.Transaction;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverviewFragment extends BaseFragment implements OnRefreshListener, ModuleActionListener {
    private LinearLayout headerLayout;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private OverviewAdapter adapter;
    private CButton saveButton;
    private CButton cancelButton;


    public OverviewFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerLayout = (LinearLayout) view.findViewById(R.id.config_header_ll);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        saveButton = (CButton) headerLayout.findViewById(R.id.save_b);
        cancelButton = (CButton) headerLayout.findViewById(R.id.cancel_b);

        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // The adapter starts with an empty type list, and the loadData call at the end of this
        // method fills it.
        adapter = new OverviewAdapter(getActivity(), new ArrayList<Integer>(), currentAccount, this);

        recyclerView.setLayoutManager(layoutManager);
        // The cache holds one more view than there are module types, which leaves room for the
        // config module that onRefresh adds in edit mode.
        recyclerView.setItemViewCacheSize(getVisibleTypes().size() + 1);
        recyclerView.setAdapter(adapter);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Change animations are off, so the full redraws from loadData and refreshAllItems update
        // rows in place instead of cross-fading each one.
        animator.setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setAddDuration(300L);

        /**
         * layout
         * */
        swipeLayout.setOnRefreshListener(this);
        // Both durations are zero, so the layout snaps back at once when onRefresh calls
        // setRefreshing(false).
        swipeLayout.setRefreshCompleteDelayDuration(0);
        swipeLayout.setRefreshCompleteToDefaultScrollingDuration(0);

        /**
         * header
         * */
        headerLayout.setVisibility(View.GONE);
        // Save leaves edit mode and persists the adapter's current visibility map before loadData
        // reads the map back, so the reload shows the choices just made.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.setRefreshEnabled(true);
                swipeLayout.setRefreshing(false);
                headerLayout.setVisibility(View.GONE);
                adapter.setShowHidden(false);
                AppUtils.saveOverviewConfigs(getActivity(), adapter.getModuleVisibility());
                loadData();
            }
        });
        // Cancel runs the same exit steps but skips the save, so loadData restores the stored map
        // and drops any toggles made in edit mode.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.setRefreshEnabled(true);
                swipeLayout.setRefreshing(false);
                headerLayout.setVisibility(View.GONE);
                adapter.setShowHidden(false);
                loadData();
            }
        });

        loadData();
    }

    /**
     * After the base class handles the change, the adapter is rebuilt with the current account and
     * type list.
     */
    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the record editor started by the history dialog. Codes 1 and 6
        // both reload. Any other code, and any result other than OK, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadData();
                    break;
                case 6:
                    loadData();
                    break;
            }
        }
    }

    private void loadData() {
        // A null stored map becomes an empty HashMap, so the adapter is never given null.
        Map<String, Boolean> configs = AppUtils.loadOverviewConfigs(getActivity()) == null
                ? new HashMap<String, Boolean>()
                : AppUtils.loadOverviewConfigs(getActivity());

        // The map, the account and the types are all pushed into the adapter before
        // notifyDataSetChanged redraws every row.
        adapter.setModuleVisibility(configs);
        adapter.setAccount(currentAccount);
        adapter.updateModules(getVisibleTypes());
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the module types in display order, based on managementFocus, which must not be null.
     * "Expense and Income" gives nine types: 2,1,0,5,4,3,8,7,6. "Expense" gives 8,7,6. "Income"
     * gives 5,4,3. Any other string gives 5,4,3,8,7,6.
     */
    private List<Integer> getVisibleTypes() {
        List<Integer> types = new ArrayList<>();

        if (managementFocus.equals("Expense and Income"))
            types.add(2);
        if (managementFocus.equals("Expense and Income"))
            types.add(1);
        if (managementFocus.equals("Expense and Income"))
            types.add(0);
        if (!managementFocus.equals("Expense"))
            types.add(5);
        if (!managementFocus.equals("Expense"))
            types.add(4);
        if (!managementFocus.equals("Expense"))
            types.add(3);
        if (!managementFocus.equals("Income"))
            types.add(8);
        if (!managementFocus.equals("Income"))
            types.add(7);
        if (!managementFocus.equals("Income"))
            types.add(6);

        return types;
    }

    /**
     * Only types 6 and 3 react: 6 opens the history dialog for expenses and 3 opens it for income.
     * All other types do nothing.
     */
    @Override
    public void onActionSelected(int type) {
        if (type == 6)
            showHistoryDialog("Expense");
        else if (type == 3)
            showHistoryDialog("Income");
    }

    private void showHistoryDialog(String focus) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("tag_fragment_overview_history_dialog");

        // If a history dialog is already registered under the same tag, its Dialog is dismissed,
        // so repeated taps do not leave two dialogs on screen.
        if (prev != null) {
            if (((HistoryOverviewDialog) prev).getDialog() != null)
                ((HistoryOverviewDialog) prev).getDialog().dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        //construct data
        Bundle bundle = new Bundle();
        // The dialog receives the account id and the focus string as its arguments.
        bundle.putInt("organizer_id", currentAccount.getId());
        bundle.putString("management_focus", focus);

        HistoryOverviewDialog dialog = new HistoryOverviewDialog();
        dialog.setListener(new HistoryOverviewDialog.OnRecordEditListener() {
            @Override
            public void onRecordClick(HistoryOverviewDialog dialog, Transaction transaction) {
                // Transfers open UpdateTransferActivity and every other type opens
                // UpdateRecordActivity. Request code 1 makes onActivityResult reload the modules
                // after an OK result.
                Class clazz = transaction.getType().equals("transfer") ? UpdateTransferActivity.class : UpdateRecordActivity.class;
                Intent i = new Intent(getActivity(), clazz);
                i.putExtra("record", transaction);
                startActivityForResult(i, 1);
            }
        });
        dialog.setArguments(bundle);
        dialog.show(getChildFragmentManager(), "tag_fragment_overview_history_dialog");
    }

    /**
     * This method enters edit mode rather than refreshing. The spinner is stopped at once, and
     * further pulls are disabled until save or cancel turns them back on.
     */
    @Override
    public void onRefresh() {
        AppUtils.logDebug(getClass().getName(), "onRefresh");
        swipeLayout.setRefreshing(false);
        swipeLayout.setRefreshEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (headerLayout != null)
                    headerLayout.setVisibility(View.VISIBLE);
            }
        }, 800L);
        // With showHidden set, the adapter also includes modules that the stored map marks as
        // hidden. The stored map is reloaded so that editing starts from the saved state.
        adapter.setShowHidden(true);

        Map<String, Boolean> configs = AppUtils.loadOverviewConfigs(getActivity()) == null
                ? new HashMap<String, Boolean>()
                : AppUtils.loadOverviewConfigs(getActivity());

        adapter.setModuleVisibility(configs);
        adapter.updateModules(getVisibleTypes());

        // The config module is added only after updateModules has set the type list. The list then
        // scrolls to the top so the edit controls are in view before every item is refreshed.
        adapter.addConfigModule();

        recyclerView.scrollToPosition(0);
        adapter.refreshAllItems();
    }

}
