/*
 * Base for chart header fragments that fade their view in over 400 ms when it is created and out
 * when it is destroyed, if the "animation_enabled" argument is true. Two nested subclasses inflate
 * their own header layouts, fill them from arguments and forward clicks to a HeaderListener. That
 * listener is called without a null check, so setListener must run before the user taps.
 */
package custom.chart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.views.SquareImageView;

public class FadeFragment extends Fragment {

    public interface HeaderListener {
        void onHeaderClicked();
        void onOptionClicked();
    }

    /**
     * Shared with the subclasses, which call it from their click handlers.
     */
    protected HeaderListener listener;

    private boolean animationEnabled;

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here, so the arguments bundle must be set before creation; a missing key means
        // no fading.
        animationEnabled = getArguments().getBoolean("animation_enabled", false);
    }

    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        if (animationEnabled) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(400);
            view.startAnimation(anim);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Fades the outgoing view from opaque to clear, mirroring the fade-in.
        if (animationEnabled) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(400);
            getView().startAnimation(anim);
        }
    }

    public static class ValueHeaderFragment extends FadeFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
        {
            return inflater.inflate(R.layout.fragment_chart_header_value, container, false);
        }

        public void onViewCreated(View view, Bundle state) {
            super.onViewCreated(view, state);

            LinearLayout headerLl = (LinearLayout) view.findViewById(R.id.header);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            TextView valueTv = (TextView) view.findViewById(R.id.value_tv);

            // The "is_income" flag picks the income or expense color; tapping the header calls
            // onHeaderClicked.
            headerLl.setBackgroundResource(getArguments().getBoolean("is_income") ? R.color.color_income : R.color.color_expense);
            headerLl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onHeaderClicked();
                }
            });

            nameTv.setText(getArguments().getString("name"));
            valueTv.setText(getArguments().getString("value"));
        }
    }

    /**
     * The fragment itself is the option image's click listener, forwarding each tap to
     * onOptionClicked.
     */
    public static class TimeNodeHeaderFragment extends FadeFragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
        {
            return inflater.inflate(R.layout.fragment_chart_header_time_node, container, false);
        }

        public void onViewCreated(View view, Bundle state) {
            super.onViewCreated(view, state);

            TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
            SquareImageView optionSiv = (SquareImageView) view.findViewById(R.id.option_siv);

            titleTv.setText(getArguments().getString("title"));

            optionSiv.setOnClickListener(this);
        }

        public void onClick(View v) {
            listener.onOptionClicked();
        }
    }

}
