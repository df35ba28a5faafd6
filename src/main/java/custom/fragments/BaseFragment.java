/*
 * Provides the shared lifecycle setup for screens hosted by MainActivity. It opens a database
 * helper and the default preferences on attach, reads a title from the arguments on create, and
 * sends that title to the host's action bar once the view exists. Each time the view is created or
 * the fragment resumes, it rereads the management-focus preference and reloads currentAccount from
 * the host's current account id, so subclasses can use both from onViewCreated onward. While
 * resumed it is registered with the host as a page listener, and onValueChanged reloads
 * currentAccount for the account id it is given.
 */
package custom.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welrario.dailymoneymanager.MainActivity;
import com.welrario.dailymoneymanager.R;

import app.db.DatabaseHelper;
import app.listener.IntValueListener;
import model.view.AccountOption;

import java.io.Serializable;

public class BaseFragment extends Fragment implements IntValueListener, Serializable {

    /**
     * Created in onAttach from the application context; subclasses query accounts and chart totals
     * through it.
     */
    protected DatabaseHelper dataLoader;

    // 应用设定属性值
    protected SharedPreferences preferences;

    // 主题名称
    protected String title;

    /**
     * Read with the expense-and-income label as its default, and refreshed in onViewCreated, in
     * onResume and after a successful request-code-6 result.
     */
    protected String managementFocus;

    // 记账管理中显示的表格
    protected AccountOption currentAccount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dataLoader = new DatabaseHelper(context.getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // An arguments Bundle must be set before the fragment is created; a Bundle without a
        // "title" key leaves title null.
        title = bundle.getString("title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setActionBarTitle(title);
        // The host is cast to MainActivity here and in onResume, so only that activity can host
        // these fragments.
        managementFocus = ((MainActivity) getActivity()).getAppPreferences().getString("prefkey_management_focus", getActivity().getResources().getString(R.string.label_expense_and_income));
        currentAccount = dataLoader.getAccountOption(((MainActivity) getActivity()).getCurrentAccountId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint is shown while the flag is unset or true; once it is false, the drawer is
        // closed with a delay instead.
        if (preferences.getBoolean("prefkey_first_time_drawer", true)) {
            ((MainActivity) getActivity()).openDrawerHint();
        } else {
            ((MainActivity) getActivity()).closeDrawerDelayed();
        }
        ((MainActivity) getActivity()).registerPageListener(this, this);
        managementFocus = ((MainActivity) getActivity()).getAppPreferences().getString("prefkey_management_focus", getActivity().getResources().getString(R.string.label_expense_and_income));
        // Rereading here picks up a focus or account change made while this fragment was paused.
        currentAccount = dataLoader.getAccountOption(((MainActivity) getActivity()).getCurrentAccountId());
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).unregisterPageListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 6 refreshes the focus; canceled results and
        // other codes change nothing.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode) {
                case 6:
                    // The preference read is skipped when no activity is attached.
                    if(getActivity() != null)
                        managementFocus = ((MainActivity) getActivity()).getAppPreferences().getString("prefkey_management_focus", getResources().getString(R.string.label_expense_and_income));
                    break;
                default:
                    break;
            }
        }
    }

    public MainActivity getMainActivity() {
        // A nested fragment reaches the activity through its parent; both paths cast the result to
        // MainActivity.
        return getParentFragment() != null ? (MainActivity) getParentFragment().getActivity() : (MainActivity) getActivity();
    }

    @Override
    public void onValueChanged(int value) {
        // The host calls this with an account id while the fragment is registered, and the account
        // is looked up again from the database.
        currentAccount = dataLoader.getAccountOption(value);
    }
}
