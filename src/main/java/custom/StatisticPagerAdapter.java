/*
 * Builds pages of statistic graphs, one per day, month or year, from the earliest to the latest
 * key in either data map. Keys must match the layout formatNode produces for the frame, because
 * getCount and shiftNode split them on dashes and parse each part. The constructor fixes startTime
 * and endTime once. createFragment and getLabel shift startTime by the page position, so a page
 * and its label name the same period. Each fragment receives the frame, the group and its node as
 * arguments.
 */
package custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.welrario.dailymoneymanager.R;

import custom.fragments.BaseFragment;
import custom.analytic.fragments.StatisticGraphFragment;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class StatisticPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private int timeFrame;
	private int timeGroup;
	private String startTime;
	private String endTime;
	private Map<String, SparseArray<Double>> primaryData;
	private Map<String, SparseArray<Double>> secondaryData;
	private StatisticGraphFragment currentFragment;
	
	public StatisticPagerAdapter(FragmentManager fm, Context context, int timeFrame, int timeGroup, Map<String, SparseArray<Double>> primaryData, Map<String, SparseArray<Double>> secondaryData) {
		super(fm);
		this.context = context;
		this.timeFrame = timeFrame;
		this.timeGroup = timeGroup;
		this.primaryData = primaryData;
		this.secondaryData = secondaryData;
		Map<String, SparseArray<Double>> mergedData = mergeData();
		// String sorting gives date order because formatNode zero-pads months and days.
		SortedSet<String> timeNodes = new TreeSet<String>(mergedData.keySet());
		// Empty maps make both ends the current period, giving a single page.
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
		// The node is startTime moved by position units of the frame.
		String time = shiftNode(startTime, timeFrame, position);
		Bundle args = new Bundle();
		args.putInt("time_frame", timeFrame);
		args.putInt("time_group", timeGroup);
		args.putString("time_node", time);
		args.putString("title", context.getResources().getString(R.string.label_statistic));
		StatisticGraphFragment fragment = new StatisticGraphFragment();
		fragment.setArguments(args);
		currentFragment = fragment;
		return fragment;
	}

	// Number of pages; time frames: 0 daily, 2 monthly, 3 yearly
	@Override
	public int getCount() {
		return timeFrame == 0 ? getDayCount() : timeFrame == 2 ? getMonthCount() : timeFrame == 3 ? getYearCount() : 0;
	}
	
	/**
	 * Inclusive day count: the lengths of the whole months before the end month, plus endDay -
	 * startDay + 1. For 2016-02-27 to 2016-03-02 that is 29 + (2 - 27 + 1) = 5, covering Feb 27,
	 * 28 and 29 and Mar 1 and 2.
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
			// Day 1 keeps the date valid before months are added, so the maximum read is that
			// month's length.
			calendar.set(startYear, startMonth - 1, 1);
			calendar.add(Calendar.MONTH, n);
			countCache += calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		
		return countCache + lastMonthLength;
	}
	
	/**
	 * 2016-01 to 2016-12 gives 0 + 11 + 1 = 12 pages.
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
	 * Only the keys matter here, and a key found in both maps counts once.
	 */
	private Map<String, SparseArray<Double>> mergeData()
	{
		Map<String, SparseArray<Double>> mergedData = new HashMap<String, SparseArray<Double>>();
		mergedData.putAll(primaryData);
		mergedData.putAll(secondaryData);
		return mergedData;
	}
	
	/**
	 * Monthly 2016-11 shifted by 3 gives 2017-02, with Calendar carrying the year. Frames other
	 * than 0, 2 and 3 keep the current date.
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
			calendar.set(baseYear, Calendar.FEBRUARY, 1);
			calendar.add(Calendar.YEAR, value);
		}
				
		return formatNode(calendar, timeFrame);
	}
	
	/**
	 * Uses default-locale month names; a daily node keeps its padded day, as in 05 February 2016.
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
		// Calendar months start at 0, hence the +1.
		int month = c.get(Calendar.MONTH) + 1;
		return c.get(Calendar.YEAR) + (timeFrame == 0 || timeFrame == 2 ? "-" + (month < 10 ? "0" : "") + month : "") + (timeFrame == 0 ? "-" + (c.get(Calendar.DATE) < 10 ? "0" : "") + c.get(Calendar.DATE) : "");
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
