/*
 * Shows expense and income statistics charts for the current account in a swipeable pager, with a
 * header slot above it. reloadCharts reads the time frame and time grouping from preferences,
 * loads both series from the database helper, builds a new adapter, moves to the last page and
 * shows its label as the header. It runs when the view is created, after any activity result, and
 * after the options dialog is confirmed. The header slot holds either a time-node header, whose
 * option button opens the options dialog, or a value header for a chosen record, whose click
 * brings back the page label.
 */
package custom.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welrario.dailymoneymanager.MainActivity;
import com.welrario.dailymoneymanager.R;

import custom.StatisticPagerAdapter;
import custom.chart.fragments.FadeFragment;
import custom.dialog.StatisticOptionDialog;

import java.util.Map;

public class StatisticFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private StatisticPagerAdapter adapter;

    /**
     * Holds the charts; this view and emptyContainer are always set to opposite visibility.
     */
    private LinearLayout container;
    private LinearLayout emptyContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_chart_pager_manager, container, false);
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        this.container = (LinearLayout) view.findViewById(R.id.container_ll);
        this.emptyContainer = (LinearLayout) view.findViewById(R.id.empty_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setOnPageChangeListener replaces any earlier listener rather than adding another one.
        pager.setOnPageChangeListener(this);
        // Must follow super.onViewCreated, which sets currentAccount.
        reloadCharts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The charts are rebuilt for every request code and result, including canceled results.
        reloadCharts();
    }

    /**
     * On an account switch the host is asked to show the statistics screen again, instead of this
     * fragment reloading currentAccount in place.
     */
    @Override
    public void onValueChanged(int value) {
        // 切换账户
        if(getActivity() != null)
            ((MainActivity) getActivity()).showStatistics();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // empty
    }

    @Override
    public void onPageSelected(int position) {
        // The label of the newly selected page replaces the header.
        showHeader(adapter.getLabel(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // empty
    }

    public void showCurrentItem() {
        // Shows the current page's label again, as the value header's click handler also does.
        showHeader(adapter.getLabel(pager.getCurrentItem()));
    }

    public void showHeader(final String header) {
        FadeFragment.TimeNodeHeaderFragment headerFragment = new FadeFragment.TimeNodeHeaderFragment();
        Bundle args = new Bundle();
        args.putString("title", header);

        Fragment fragment = getChildFragmentManager().findFragmentByTag("header_fragment");
        // The header animates only when its text changes: when no header exists yet, or when the
        // tagged header's title differs ignoring case. A value header has no "title" argument, so
        // the "" default makes any non-empty label animate.
        args.putBoolean("animation_enabled", fragment == null || !header.equalsIgnoreCase(fragment.getArguments().getString("title", "")));

        headerFragment.setArguments(args);
        headerFragment.setListener(new FadeFragment.HeaderListener() {
            @Override
            public void onHeaderClicked() {

            }

            @Override
            public void onOptionClicked() {
                showOptionDialog();
            }
        });

        replaceHeaderFragment(headerFragment, "header_fragment");
    }

    /**
     * Puts a day and an amount for a selected record into the header slot. It always animates, and
     * clicking it brings back the current page's label.
     */
    public void showRecordHeader(String day, String amount, boolean isIncome) {
        FadeFragment.ValueHeaderFragment headerFragment = new FadeFragment.ValueHeaderFragment();
        Bundle args = new Bundle();
        args.putString("name", day);
        args.putString("value", amount);
        args.putBoolean("is_income", isIncome);
        args.putBoolean("animation_enabled", true);
        headerFragment.setArguments(args);
        headerFragment.setListener(new FadeFragment.HeaderListener() {
            @Override
            public void onHeaderClicked() {
                showHeader(adapter.getLabel(pager.getCurrentItem()));
            }

            @Override
            public void onOptionClicked() {

            }
        });

        replaceHeaderFragment(headerFragment, "header_fragment");
    }

    /**
     * Both header kinds share one tag, so each call swaps whatever header sits in R.id.header_fl.
     * If commit throws, the exception is printed and the old header stays.
     */
    private void replaceHeaderFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if(getChildFragmentManager().findFragmentByTag(tag) != null){
                transaction.replace(R.id.header_fl, fragment, tag);
            } else {
                transaction.add(R.id.header_fl, fragment, tag);
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOptionDialog() {
        // An options dialog already showing under the same tag is dismissed before the new one is
        // shown.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
        if (prev != null) {
            if (((StatisticOptionDialog) prev).getDialog() != null)
                ((StatisticOptionDialog) prev).getDialog().dismiss();
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        StatisticOptionDialog optionFragment = new StatisticOptionDialog();
        optionFragment.setListener(new StatisticOptionDialog.OnStatisticOptionListener() {
            @Override
            public void onConfirm(StatisticOptionDialog dialog, int timeFrame, int timeGroup) {
                // The time frame and grouping passed here go unused because reloadCharts rereads
                // them from preferences.
                reloadCharts();
                dialog.getDialog().dismiss();
            }

            @Override
            public void onCancel(StatisticOptionDialog dialog) {
                dialog.getDialog().dismiss();
            }
        });
        optionFragment.show(getChildFragmentManager(), "tag_fragment_list_dialog");
    }

    private void reloadCharts() {
        // When unset, the time frame defaults to 2 and the grouping to 0.
        int timeFrame = preferences.getInt("prefkey_statistic_time_frame", 2);
        int timeGroup = preferences.getInt("prefkey_statistic_time_group", 0);
        Map<String, SparseArray<Double>> expenseData = dataLoader.getChartData(timeFrame, timeGroup, false, currentAccount.getId());
        Map<String, SparseArray<Double>> incomeData = dataLoader.getChartData(timeFrame, timeGroup, true, currentAccount.getId());
        // The screen counts as empty only when both maps are empty; expense entries with no income
        // still show the charts.
        boolean isEmpty = expenseData.size() == 0 && incomeData.size() == 0;
        adapter = new StatisticPagerAdapter(getChildFragmentManager(), getMainActivity(), timeFrame, timeGroup, expenseData, incomeData);
        pager.setAdapter(adapter);
        // The pager opens on the last page: with 12 pages it selects index 11.
        pager.setCurrentItem(adapter.getCount() - 1);
        showHeader(adapter.getLabel(adapter.getCount() - 1));
        this.container.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        this.emptyContainer.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    public SparseArray<Double> getExpenseData(String timeNode) {
        // Keys are the time node followed by "-expense"; an unknown node gives a new empty array
        // instead of null.
        SparseArray<Double> expense = adapter.getPrimaryData().get(timeNode + "-expense");
        return expense != null ? expense : new SparseArray<Double>();
    }

    public SparseArray<Double> getIncomeData(String timeNode) {
        // Income series are read from the secondary map under the time node followed by "-income".
        SparseArray<Double> income = adapter.getSecondaryData().get(timeNode + "-income");
        return income != null ? income : new SparseArray<Double>();
    }
}
