/*
 * Shows a month calendar spanning the months that have transactions of the current focus, and
 * opens a daily history dialog for a tapped day. onResume computes the range from the day
 * summaries, initialises the picker, preselects today when it falls inside the range and registers
 * this fragment as the date listener. onDateSelected passes the day to showDailyHistory, whose
 * dialog opens the matching edit activity for a chosen transaction. onValueChanged reloads
 * everything by calling onResume again.
 */
package custom.analytic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrario.dailymoneymanager.R;
import com.welrario.dailymoneymanager.UpdateRecordActivity;
import com.welrario.dailymoneymanager.UpdateTransferActivity;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import custom.fragments.BaseFragment;
import custom.dialog.HistoryDialogFragment;

import model.Transaction;
import model.view.DaySummary;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends BaseFragment implements CalendarPickerView.OnDateSelectedListener {
    private CalendarPickerView calendarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendarView = (CalendarPickerView) view.findViewById(R.id.calendar_cpv);
    }

    @Override
    public void onResume() {
        super.onResume();

        int lastMonth = Calendar.getInstance().get(Calendar.MONTH);
        int lastYear = Calendar.getInstance().get(Calendar.YEAR);
        int firstMonth = Calendar.getInstance().get(Calendar.MONTH);
        int firstYear = Calendar.getInstance().get(Calendar.YEAR);

        // With no summaries the range defaults to the current month only.
        List<DaySummary> daySummaries = (List<DaySummary>) dataLoader.getTransactionsOfType(currentAccount.getId(), managementFocus);

        if(daySummaries.size() > 0) {
            // Summary months are one-based while Calendar months are zero-based, hence the minus
            // one here and the plus one in showDailyHistory.
            lastMonth = daySummaries.get(daySummaries.size() - 1).getMonth() - 1;
            lastYear = daySummaries.get(daySummaries.size() - 1).getYear();
            firstMonth = daySummaries.get(0).getMonth() - 1;
            firstYear = daySummaries.get(0).getYear();
        }

        Calendar calendarMin = Calendar.getInstance();
        // The minimum is built from the last summary and the maximum from the first, so the range
        // is in order only when the list runs from latest to earliest.
        calendarMin.set(lastYear, lastMonth, 1);

        Calendar calendarMax = Calendar.getInstance();
        calendarMax.set(firstYear, firstMonth, 1);

        // Setting the day one past the month's length makes the lenient Calendar roll into the
        // next month: a 31-day month gives day 32, which becomes the 1st of the following month.
        calendarMax.set(Calendar.DATE, calendarMax.getActualMaximum(Calendar.DAY_OF_MONTH) + 1);

        calendarView.init(calendarMin.getTime(), calendarMax.getTime());

        // Today is preselected only when it lies between the range ends, inclusive.
        if( (Calendar.getInstance().compareTo(calendarMin) >= 0) && (     Calendar.getInstance().compareTo(calendarMax) <= 0)) {
            calendarView.selectDate(Calendar.getInstance().getTime());
        }

        calendarView.setOnDateSelectedListener(this);
        // A decorator that leaves every cell unchanged.
        calendarView.setDecorators(Arrays.<CalendarCellDecorator>asList(new EmptyDecorator()));
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);

        // Reloads the range and selection for the changed value through onResume.
        onResume();
    }

    @Override
    public void onDateSelected(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH);
        int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH stays zero-based here and is converted to one-based when the dialog
        // arguments are built.
        showDailyHistory(selectedYear, selectedMonth, selectedDay);
    }

    @Override
    public void onDateUnselected(Date date) {
    }

    /**
     * Its decorate method does nothing, so cells keep the picker's default look.
     */
    private class EmptyDecorator implements CalendarCellDecorator {
        @Override
        public void decorate(CalendarCellView cellView, Date date) {
        }
    }

    private void showDailyHistory(int year, int month, int day) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Child fragment manager is used, so the dialog belongs to this fragment; an earlier one
        // under the same tag is dismissed and removed first.
        Fragment prev = getChildFragmentManager().findFragmentByTag("tag_fragment_daily_history_dialog");

        if (prev != null) {
            if (((HistoryDialogFragment)prev).getDialog() != null)
            {
                ((HistoryDialogFragment)prev).getDialog().dismiss();
            }
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Bundle args = new Bundle();
        args.putInt("year", year);
        // The dialog receives a one-based month, matching the day summaries' numbering.
        args.putInt("month", (month + 1));
        args.putInt("day", day);
        args.putInt("organizer_id", currentAccount.getId());
        args.putString("management_focus", managementFocus);

        HistoryDialogFragment fragment = new HistoryDialogFragment();
        fragment.setListener(new HistoryDialogFragment.HistoryListener() {
            @Override
            public void onItemSelected(HistoryDialogFragment fragment, Transaction transaction) {
                Class activity = UpdateRecordActivity.class;

                // Transactions of type "transfer" open the transfer editor; every other type opens
                // the record editor.
                if(transaction.getType().equals("transfer")) {
                    activity = UpdateTransferActivity.class;
                }

                Intent intent = new Intent(getActivity(), activity);
                intent.putExtra("record", transaction);
                // The edit activity's result comes back under request code 1, with the transaction
                // passed as the record extra.
                startActivityForResult(intent, 1);
            }
        });
        fragment.setArguments(args);
        fragment.show(getChildFragmentManager(), "tag_fragment_daily_history_dialog");
    }
}
