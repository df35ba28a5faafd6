/*
 * Lists exchange rates, one row per currency pair. The pairs live in a list the adapter keeps
 * itself, which is why getCount reads that list. setItems replaces the list and triggers a redraw.
 * Gold and silver base codes get a translated name, a unit and a colored background instead of the
 * plain code.
 */
package custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.CurrencyPair;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import java.util.ArrayList;
import java.util.List;

public class CurrencyPairListAdapter extends ArrayAdapter<CurrencyPair> {

	private Context context;
	private List<CurrencyPair> items;
	
	public CurrencyPairListAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
		items = new ArrayList<CurrencyPair>();
	}
	
	/**
	 * Any exception while binding is dropped silently, leaving the row as far as it was bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_currency_pair_list_item, null);
			}

			LinearLayout containerLayout = (LinearLayout)v.findViewById(R.id.container_ll);
			TextView unitText = (TextView)v.findViewById(R.id.unit_tv);
			TextView fromCurrencyText = (TextView)v.findViewById(R.id.currency_from_tv);
			TextView toCurrencyText = (TextView)v.findViewById(R.id.currency_to_tv);
			TextView rateText = (TextView)v.findViewById(R.id.rate_tv);
			
			CurrencyPair item = items.get(position);
			
			String currencyFrom = item.getBaseCurrency().getCode();
			// These are the defaults for an ordinary currency, and each branch below overrides all
			// three.
			String unit = "1";
			int bgColor = Color.TRANSPARENT;
			if (currencyFrom.equals("XAU"))
			{
				currencyFrom = context.getResources().getString(R.string.label_gold).toUpperCase();
				unit = "1 " + context.getResources().getString(R.string.label_ounce);
				bgColor = Color.parseColor("#FF9900");
			}
			else if (currencyFrom.equals("XAG"))
			{
				currencyFrom = context.getResources().getString(R.string.label_silver).toUpperCase();
				unit = "1 " + context.getResources().getString(R.string.label_gram);
				bgColor = Color.parseColor("#B4B4CC");
			}
			
			// Set on every bind, the transparent default included, so a recycled row never keeps a
			// metal's background.
			containerLayout.setBackgroundColor(bgColor);
			unitText.setText(unit);
			fromCurrencyText.setText(currencyFrom);
			toCurrencyText.setText(item.getQuoteCurrency().getCode());
			// A rate of -1 shows as a dash instead of a formatted amount.
			rateText.setText(item.getRate() == -1 ? "-" : AppUtils.formatAmount("" + item.getRate(), item.getQuoteCurrency(), false));
			
		} catch (Exception e) {}

		return v;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public void setItems(List<CurrencyPair> items)
	{
		// Copies the elements in, so later changes to the caller's list show only after another
		// setItems call.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
}
