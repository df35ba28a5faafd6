/*
 * Single-choice list of quick-pick items. Each row shows the item name, the first letter of its
 * category on the category colour, its account name in the account colour and a radio icon.
 * Category and account are looked up through DatabaseHelper each time a row is built. The account
 * text is shown only when the no account management preference is on. Unlike the category and
 * colour lists, init does not register this view as its item listener, so onItemSelected runs only
 * when other code calls it.
 */
package custom.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import model.Account;
import model.Category;
import model.Item;

import com.welrario.dailymoneymanager.R;

import app.db.DatabaseHelper;

public class QuickPickSelectionListView extends CustomListView<Item> {
    /**
     * Index of the checked row, starting at 0 and read when rows are created.
     */
    private int selectedPos;
    private DatabaseHelper dataAccess;
    private SharedPreferences preferences;   // holds the no account management setting

    public QuickPickSelectionListView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuickPickSelectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickPickSelectionListView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        selectedPos = 0;
        // One helper per view, used for the category and account lookups of every row.
        dataAccess = new DatabaseHelper(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    @Override
    protected View createItemView(int position) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_item_list_select_row, null);

        TextView nameTV;
        TextView cateTV;
        TextView accTV;
        ImageView radioIV;

        nameTV = (TextView) v.findViewById(R.id.name_tv);
        cateTV = (TextView) v.findViewById(R.id.category_tv);
        accTV = (TextView) v.findViewById(R.id.account_tv);
        radioIV = (ImageView) v.findViewById(R.id.radio_button_iv);

        // Both lookups run for each row built, and their results are used without a null check, so
        // the item's category and account ids must exist.
        Category cat = dataAccess.getCategory(items.get(position).getCategoryId());
        Item item = items.get(position);
        Account acc = dataAccess.getAccount(item.getAccountId());

        nameTV.setText(items.get(position).getName());
        cateTV.setText(cat.getName());

        // hide the account view unless the no account management preference is set
        if(!preferences.getBoolean("prefkey_no_account_management", false)) {
            accTV.setVisibility(View.GONE);
        }

        String categoryName = cat.getName();
        // The category box shows only the first character of the name or of the "other" label, so
        // that text must not be empty. Categories 1 and 2 use the "other" label.
        cateTV.setText((cat.getId() == 1 || cat.getId() == 2?
                        getContext().getResources().getString(R.string.label_other) : categoryName).subSequence(0, 1)
        );
        // Category and account colour strings must be parseable by Color.parseColor.
        cateTV.setBackgroundColor(Color.parseColor(cat.getColor()));

        // Set even when the account view is hidden.
        accTV.setText(acc.getName());
        accTV.setTextColor(Color.parseColor(acc.getColor()));

        radioIV.setImageResource(position == selectedPos? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked);

        return v;
    }

    public void onItemSelected(int position, View view) {
        // Updates the radio icons of the existing rows, then records the new position.
        for(int i = 0; i < items.size(); i++) {
            ImageView iv = (ImageView) getItemView(i).findViewById(R.id.radio_button_iv);

            iv.setImageResource(i == position? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked);
        }

        selectedPos = position;
    }
}
