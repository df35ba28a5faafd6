/*
 * Shows each account as a list row with its color, name, currency code, a default marker and an
 * active or inactive status. Row clicks go by position to one optional listener.
 */
package custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import model.Account;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import java.util.Currency;
import java.util.List;

public class AccountListAdapter extends ArrayAdapter<Account> {

	private Context context;
	private OnAccountClickListener listener;
	public interface OnAccountClickListener
	{
		public void onItemClick(View v, int index);
	}
	
	public AccountListAdapter(Context context,
			List<Account> items) {
		super(context, R.layout.layout_account_list_row, items);
		this.context = context;
	}
	
	public void setOnItemClickListener(OnAccountClickListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Reuses convertView when given and inflates only otherwise, then rebinds every field.
	 * Exceptions, such as from Color.parseColor on a bad color or Currency.getInstance on an
	 * unknown code, are printed and the partly bound row is returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_account_list_row, null);
			}

			View colorView = v.findViewById(R.id.color_v);
			TextView nameText = (TextView)v.findViewById(R.id.name_tv);
			TextView currencyText = (TextView)v.findViewById(R.id.currency_tv);
			TextView defaultText = (TextView)v.findViewById(R.id.default_tv);
			TextView statusText = (TextView)v.findViewById(R.id.status_tv);
			
			final Account account = getItem(position);
			colorView.setBackgroundColor(Color.parseColor(account.getColor()));
			nameText.setText(account.getName());
			currencyText.setText(Currency.getInstance(account.getCurrencyCode()).getCurrencyCode());
			// The marker shows only for the account whose id equals the stored default. Setting
			// GONE otherwise matters because rows are recycled.
			if (account.getId() == AppUtils.getDefaultAccountId(getContext().getApplicationContext()))
				defaultText.setVisibility(View.VISIBLE);
			else
				defaultText.setVisibility(View.GONE);
			// Any status but the exact string account_status_active shows as inactive in gray.
			boolean active = account.getStatus().equals("account_status_active");
			statusText.setText(active ? R.string.label_active : R.string.label_inactive);
			statusText.setTextColor(ContextCompat.getColor(context, active ? R.color.color_default_text : android.R.color.darker_gray));
			// A new handler is set on each bind so it captures this row's position. Clicks before
			// a listener is set do nothing.
			v.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onItemClick(v, position);
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

}
