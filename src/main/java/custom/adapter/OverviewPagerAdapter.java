/*
 * Supplies two fragment pages, overview at position 0 and analytic at position 1, with titles read
 * from string resources. Each fragment is created on first request and kept in fragmentCache, so
 * later calls for the same position return the same instance. The page count and labels both come
 * from pageTitles, which getLabels and getSize also expose.
 */
package custom.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrario.dailymoneymanager.R;

import custom.fragments.BaseFragment;
import custom.analytic.fragments.AnalyticFragment;
import custom.analytic.fragments.OverviewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverviewPagerAdapter extends FragmentPagerAdapter implements OptionProvider {
    private List<String> pageTitles;
    private Map<Integer, BaseFragment> fragmentCache;
    private Context context;

    public OverviewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        fragmentCache = new HashMap<>();
        pageTitles = new ArrayList<>();
        pageTitles.add(context.getString(R.string.label_overview));
        pageTitles.add(context.getString(R.string.label_analytic));
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position; if it
        // asks again, the cache hands back the same object.
        return getFragment(position);
    }

    public BaseFragment getFragment(int position) {
        // Positions other than 0 and 1 get a plain BaseFragment; with two titles the pager itself
        // asks only for 0 and 1.
        if (fragmentCache.get(position) == null) {
            if (position == 0) {
                fragmentCache.put(position, createOverviewFragment());
            } else if (position == 1) {
                fragmentCache.put(position, createAnalyticFragment());
            } else {
                fragmentCache.put(position, new BaseFragment());
            }
        }
        return fragmentCache.get(position);
    }

    @Override
    public List<String> getLabels() {
        return pageTitles;
    }

    @Override
    public int getCount() {
        return pageTitles.size();
    }

    @Override
    public int getSize() {
        return pageTitles.size();
    }

    private BaseFragment createOverviewFragment() {
        OverviewFragment fragment = new OverviewFragment();

        // Set the list of arguments you need
        Bundle args = new Bundle();
        // Passed as an argument bundle, which the framework keeps when it recreates the fragment.
        args.putString("title", context.getString(R.string.label_overview));
        fragment.setArguments(args);

        return fragment;
    }

    private BaseFragment createAnalyticFragment() {
        AnalyticFragment fragment = new AnalyticFragment();

        // Set the list of arguments you need
        Bundle args = new Bundle();
        args.putString("title", context.getString(R.string.label_overview));
        fragment.setArguments(args);

        return fragment;
    }
}
