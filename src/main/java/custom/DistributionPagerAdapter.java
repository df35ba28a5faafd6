/*
 * Builds swipeable distribution chart pages, one per day, month or year. The constructor merges
 * the two maps only to find the first and last key, and stores them as startTime and endTime.
 * Every later call works from those two strings. getCount measures the span between them.
 * createFragment and getLabel both turn a position into a node through shiftNode, so a page and
 * its label name the same period. The pager reports the visible page through setPrimaryItem, and
 * getCurrentFragment hands that fragment out.
 */
package custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welrario.dailymoneymanager.R;

import custom.fragments.BaseFragment;
import custom.analytic.fragments.DistributionChartFragment;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Pages one chart per time node, from the earliest to the latest key in both maps. Keys must use
 * the formatNode layout for timeFrame, or the parsing below throws.
 */
public class DistributionPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private int timeFrame;
	private int chartDimension;
	private Map<String, SparseArray<Double>> primaryData;
	private Map<String, SparseArray<Double>> secondaryData;
	private String startTime;
	private String endTime;
	private DistributionChartFragment currentFragment;
	
	public DistributionPagerAdapter(FragmentManager fm, Context context, int chartDimension, int timeFrame, Map<String, SparseArray<Double>> primaryData, Map<String, SparseArray<Double>> secondaryData) {
		super(fm);
		this.context = context;
		this.chartDimension = chartDimension;
		this.timeFrame = timeFrame;
		this.primaryData = primaryData;
		this.secondaryData = secondaryData;
		Map<String, SparseArray<Double>> mergedData = mergeData();
		// TreeSet sorts the keys as strings. formatNode zero-pads months and days, so with
		// four-digit years string order matches date order: 2016-02 sorts before 2016-11.
		SortedSet<String> timeNodes = new TreeSet<String>(mergedData.keySet());
		// With no keys at all, both ends become the current period, so getCount reports one page.
		startTime = timeNodes.size() > 0 ? timeNodes.first() : formatNode(Calendar.getInstance(), timeFrame);
		endTime = timeNodes.size() > 0 ? timeNodes.last() : formatNode(Calendar.getInstance(), timeFrame);
	}
	
	// Fragment for the page at the given position
	@Override
	public Fragment getItem(int position) {
		return createFragment(position);
	}
	
	public BaseFragment createFragment(int position)
	{
		// Position 0 is startTime. For example, monthly with startTime 2016-11, position 3 gives
		// 2017-02.
		String time = shiftNode(startTime, timeFrame, position);
		Bundle args = new Bundle();
		args.putInt("chart_dimension", chartDimension);
		args.putString("time_node", time);
		args.putString("title", context.getResources().getString(R.string.label_distribution));
		DistributionChartFragment fragment = new DistributionChartFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	// The pager names the page it shows here, so currentFragment holds that page's fragment.
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		currentFragment = (DistributionChartFragment) object;
	}
	
	public DistributionChartFragment getCurrentFragment()
	{
		return currentFragment;
	}

	// Number of pages; time frames: 0 daily, 2 monthly, 3 yearly
	@Override
	public int getCount() {
		return timeFrame == 0 ? getDayCount() : timeFrame == 2 ? getMonthCount() : timeFrame == 3 ? getYearCount() : 0;
	}
	
	/**
	 * Counts days inclusively. The loop sums every month's length from the start month up to, but
	 * not including, the end month, then adds endDay - startDay + 1. Example, 2016-01-20 to
	 * 2016-02-05: monthDifference is 2, the loop adds 31, lastMonthLength is 5 - 20 + 1 = -14,
	 * giving 17. That is 12 January days plus 5 February days.
	 */
	private int getDayCount()
	{
		int endYear = Integer.parseInt(endTime.split("-")[0]);
		int endMonth = Integer.parseInt(endTime.split("-")[1]);
		int endDay = Integer.parseInt(endTime.split("-")[2]);
		
		int startYear = Integer.parseInt(startTime.split("-")[0]);
		int startMonth = Integer.parseInt(startTime.split("-")[1]);
		int startDay = Integer.parseInt(startTime.split("-")[2]);
		
		int monthDifference = ((endYear - startYear) * 12) + (endMonth - startMonth) + 1;
		int lastMonthLength = endDay - startDay + 1;
		int countCache = 0;
		for (int n = 0; n < monthDifference - 1; n++)
		{
			Calendar calendar = Calendar.getInstance();
			// Day 1 keeps the date valid in every month before the shift, so getActualMaximum
			// reads the intended month's length, such as 29 for February 2016.
			calendar.set(startYear, startMonth - 1, 1);
			calendar.add(Calendar.MONTH, n);
			countCache += calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		
		return countCache + lastMonthLength;
	}
	
	/**
	 * Inclusive span: 2015-11 to 2016-02 gives 12 + (2 - 11) + 1 = 4 pages.
	 */
	private int getMonthCount()
	{
		int endYear = Integer.parseInt(endTime.split("-")[0]);
		int endMonth = Integer.parseInt(endTime.split("-")[1]);
		
		int startYear = Integer.parseInt(startTime.split("-")[0]);
		int startMonth = Integer.parseInt(startTime.split("-")[1]);
		
		return ((endYear - startYear) * 12) + (endMonth - startMonth) + 1;
	}
	
	private int getYearCount()
	{
		int endYear = Integer.parseInt(endTime.split("-")[0]);
		int startYear = Integer.parseInt(startTime.split("-")[0]);
		return endYear - startYear + 1;
	}
	
	/**
	 * Only the keys of the result are used. A duplicate key keeps the secondary value, which does
	 * not change the range.
	 */
	private Map<String, SparseArray<Double>> mergeData()
	{
		Map<String, SparseArray<Double>> mergedData = new HashMap<String, SparseArray<Double>>();
		mergedData.putAll(primaryData);
		mergedData.putAll(secondaryData);
		return mergedData;
	}
	
	/**
	 * Rebuilds a Calendar from the node, moves it by value units of the frame, and formats it
	 * back, so Calendar carries month and year rollover. For example, daily 2016-12-31 plus 1
	 * gives 2017-01-01. Any other frame leaves the current date in place and yields only its year.
	 */
	private String shiftNode(String timeNode, int timeFrame, int value)
	{
		int baseYear = Integer.parseInt(timeNode.split("-")[0]);
	
		Calendar calendar = Calendar.getInstance();

		if (timeFrame == 0)
		{
			calendar.set(baseYear, Integer.parseInt(timeNode.split("-")[1]) - 1, Integer.parseInt(timeNode.split("-")[2]));
			calendar.add(Calendar.DATE, value);	
		}
		else if (timeFrame == 2)
		{
			calendar.set(baseYear, Integer.parseInt(timeNode.split("-")[1]) - 1, 1);
			calendar.add(Calendar.MONTH, value);	
		}
		else if (timeFrame == 3)
		{
			// Any fixed date works, since only the year is formatted.
			calendar.set(baseYear, Calendar.FEBRUARY, 1);
			calendar.add(Calendar.YEAR, value);
		}
				
		return formatNode(calendar, timeFrame);
	}
	
	/**
	 * Month names come from DateFormatSymbols in the default locale. Daily 2016-03-07 reads 07
	 * March 2016, keeping the padded day. Monthly reads March 2016 and yearly reads 2016. Other
	 * frames give an empty string.
	 */
	public String getLabel(int position)
	{
		String time = shiftNode(startTime, timeFrame, position);
		String timeLabel = "";
		if (timeFrame == 0)
		{
			DateFormatSymbols symbols = new DateFormatSymbols();
			String monthName = symbols.getMonths()[Integer.parseInt(time.split("-")[1]) - 1];
			timeLabel = time.split("-")[2] + " " + monthName + " " + time.split("-")[0];
		}
		else if (timeFrame == 2)
		{
			DateFormatSymbols symbols = new DateFormatSymbols();
			String monthName = symbols.getMonths()[Integer.parseInt(time.split("-")[1]) - 1];
			timeLabel = monthName + " " + time.split("-")[0];
		}
		else if (timeFrame == 3)
		{
			timeLabel = time.split("-")[0];
		}
		return timeLabel;
	}
	
	// Formats as yyyy, yyyy-MM or yyyy-MM-dd depending on the time frame
	private String formatNode(Calendar c, int timeFrame)
	{
		int month = c.get(Calendar.MONTH) + 1;
		// 5 March 2016 gives 2016-03-05, 2016-03 or 2016.
		return c.get(Calendar.YEAR) + (timeFrame == 0 || timeFrame == 2 ? "-" + (month < 10 ? "0" : "") + month : "") + (timeFrame == 0 ? "-" + (c.get(Calendar.DATE) < 10 ? "0" : "") + c.get(Calendar.DATE) : "");
	}
	
	public boolean isEmpty()
	{
		// True only when both maps are empty, yet getCount still reports one page then.
		return primaryData.size() == 0 && secondaryData.size() == 0;
	}
	
	public Map<String, SparseArray<Double>> getPrimaryData()
	{
		return primaryData;
	}
	
	public Map<String, SparseArray<Double>> getSecondaryData()
	{
		return secondaryData;
	}
}
