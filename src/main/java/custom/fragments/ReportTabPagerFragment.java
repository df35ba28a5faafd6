/*
 * Hosts a fixed set of overview pages in a ViewPager with a bottom tab strip. The two stay in step
 * both ways: tapping a tab moves the pager, and each page selection marks and redraws the tab. The
 * adapter is built once in onCreate, the first page comes from the "start_page" argument, and the
 * current page is saved under "page_item". Activity results are forwarded to every page.
 */
package custom.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welrario.dailymoneymanager.R;

import custom.adapter.OverviewPagerAdapter;
import custom.views.BottomTabView;

public class ReportTabPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, BottomTabView.OnTabSelectedListener {

    private ViewPager pager;
    private BottomTabView tabView;
    private LinearLayout emptyContainer;

    private OverviewPagerAdapter adapter;

    private int startPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建前接收参数
        Bundle bundle = getArguments();
        // An arguments Bundle is required; a Bundle without the key gives 0, the first page.
        startPage = bundle.getInt("start_page");

        // Built once per fragment instance and reused when the view is recreated.
        adapter = new OverviewPagerAdapter(getActivity(), getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_pager_manager, container, false);

        // 初始化视图
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        tabView = (BottomTabView) view.findViewById(R.id.tab_title_view);
        emptyContainer = (LinearLayout) view.findViewById(R.id.empty_container);
        return view;
    }

    /**
     * The pager opens on startPage, and the final onPageSelected(startPage) highlights that tab.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager.setAdapter(adapter);
        // A limit of count minus one keeps every page alive at once; with 4 pages the limit is 3.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);

        // 切换事件广播调整
        pager.addOnPageChangeListener(this);
        tabView.setAdapter(adapter);
        tabView.populateTabs();
        tabView.setOnItemSelectedListener(this);

        // 控制空容器的显示
        emptyContainer.setVisibility(View.GONE);

        // 设置起始页
        pager.setCurrentItem(startPage);
        onPageSelected(startPage);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page the user was on is stored so that recreation can return to it.
        outState.putInt("page_item", pager.getCurrentItem());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved page replaces the argument value; a missing key gives 0.
            startPage = savedInstanceState.getInt("page_item", 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page receives the same request code, result code and data.
        for(int i = 0; i < adapter.getCount(); i++)
            adapter.getFragment(i).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabSelected(int position) {
        pager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // empty
    }

    @Override
    public void onPageSelected(int position) {
        tabView.setSelectedTab(position);
        // The tabs are repopulated after each selection change so that the strip redraws with the
        // new selection.
        tabView.populateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // empty
    }
}
