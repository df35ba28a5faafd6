/*
 * Supplies two pager pages, a history list and a calendar, and exposes their titles through the
 * option-provider methods. The pager calls getItem when it needs a page, and each call builds a
 * new fragment that carries a title argument.
 */
package custom.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.welrario.dailymoneymanager.R;

import java.util.ArrayList;
import java.util.List;

import custom.analytic.fragments.CalendarFragment;
import custom.analytic.fragments.HistoryFragment;
import custom.fragments.BaseFragment;

public class HistoryPagerAdapter extends FragmentStatePagerAdapter implements OptionProvider {
    private Context context;
    private List<String> titles;

    @Override
    public Fragment getItem(int position) {
        return getPageFragment(position);
    }

    // Number of pages: one for each title.
    @Override
    public int getCount() {
        return titles.size();
    }

    public HistoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        // The order of the titles sets the page order: index 0 is history and index 1 is the
        // calendar, matching getPageFragment.
        titles = new ArrayList<>();
        titles.add(this.context.getString(R.string.label_history));
        titles.add(this.context.getString(R.string.label_calendar));
    }

    /**
     * Any index other than 0 or 1 yields an empty BaseFragment, which can happen only if the
     * titles list grows beyond two entries.
     */
    public BaseFragment getPageFragment(int index) {
        BaseFragment fragment;
        if (index == 0) {
            fragment = createHistoryFragment();
        } else if (index == 1) {
            fragment = createCalendarFragment();
        } else {
            fragment = new BaseFragment();
        }
        return fragment;
    }

    @Override
    public List<String> getLabels() {
        return titles;
    }

    @Override
    public int getSize() {
        return titles.size();
    }

    private BaseFragment createHistoryFragment() {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        // The label travels in the arguments Bundle under the key "title", and Android keeps the
        // arguments when it recreates the fragment.
        args.putString("title", context.getString(R.string.label_history));
        fragment.setArguments(args);
        return fragment;
    }

    private BaseFragment createCalendarFragment() {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putString("title", context.getString(R.string.label_history));
        fragment.setArguments(args);
        return fragment;
    }
}
