/*
 * A date picker dialog with a fixed title: setDialogTitle stores and shows the title, and
 * onDateChanged restores it after the superclass handler runs on each date change.
 */
package custom.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class TitledDatePickerDialog extends DatePickerDialog{
	private CharSequence title;
	public TitledDatePickerDialog(Context context,
            OnDateSetListener callBack,
            int year,
            int monthOfYear,
            int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public void setDialogTitle(CharSequence title){
		this.title = title;
		this.setTitle(title);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		this.setTitle(title);
	}

}
