/*
 * Shows a premium promotion screen with four images and a buy button. On each resume, the default
 * shared preferences are checked for the "prefkey_buy_premium" flag. If the flag is set,
 * upgradeToPremium writes it to MainActivity's app preferences and asks MainActivity to show the
 * overview and refresh its premium state and drawer. Otherwise, the promo layout stays hidden
 * until the last image finishes loading. The buy button calls MainActivity's disposeBilling.
 */
package custom.analytic.fragments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrario.dailymoneymanager.MainActivity;
import com.welrario.dailymoneymanager.R;

import custom.fragments.BaseFragment;
import custom.views.CButton;
import app.util.AppUtils;

public class PromoFragment extends BaseFragment implements View.OnClickListener {
    private SharedPreferences prefs;
    private LinearLayout promoLayout;
    private CButton buyButton;
    private ImageView statisticImage;
    private ImageView distributionImage;
    private ImageView analyticImage;
    private ImageView additionalAccountImage;


    public PromoFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_promo, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        promoLayout = (LinearLayout) view.findViewById(R.id.promo_ll);
        buyButton = (CButton) view.findViewById(R.id.buy_b);
        statisticImage = (ImageView) view.findViewById(R.id.statistic_iv);
        distributionImage = (ImageView) view.findViewById(R.id.distribution_iv);
        analyticImage = (ImageView) view.findViewById(R.id.analytic_iv);
        additionalAccountImage = (ImageView) view.findViewById(R.id.addinional_account_iv);
    }

    @Override
    public void onResume() {
        super.onResume();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // When premium is already recorded, the promo is not shown and control passes to
        // MainActivity.
        if (prefs.getBoolean("prefkey_buy_premium", false) == true) {
            upgradeToPremium();
        }
        else {
            // The layout stays hidden while the images load and becomes visible only in the
            // completion callback of the fourth image. If that image never completes, the layout
            // stays hidden.
            promoLayout.setVisibility(View.GONE);

            AppUtils.getImageLoader().displayImage("drawable://2130837605", statisticImage);
            AppUtils.getImageLoader().displayImage("drawable://2130837604", distributionImage);
            AppUtils.getImageLoader().displayImage("drawable://2130837603", analyticImage);
            AppUtils.getImageLoader().displayImage("drawable://2130837602", additionalAccountImage, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    promoLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // The click listener is attached on every resume, in both branches.
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the action bar title from the "title" argument, which must be present after a
        // configuration change.
        getMainActivity().setActionBarTitle(getArguments().getString("title"));
    }

    private void upgradeToPremium() {
        // Any exception, including a failed cast when the host is not a MainActivity, is printed
        // and swallowed, and the remaining steps are skipped.
        try {
            MainActivity activity = (MainActivity) getActivity();
            activity.getAppPreferences().edit().putBoolean("prefkey_buy_premium", true).commit();
            activity.showOverview();
            activity.refreshPremiumState();
            activity.refreshDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the buy button is handled. Clicks on any other id fall through without effect.
            case R.id.buy_b: getMainActivity().disposeBilling(); break;
        }
    }

}
