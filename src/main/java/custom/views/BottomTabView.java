/*
 * Shows a horizontal strip of equal-width tabs labelled from an OptionProvider. Callers set the
 * adapter, an optional listener and the selected index, then call populateTabs, which rebuilds
 * every tab and marks only the selected one as activated. A click only reports the tab's index to
 * the listener. The highlight moves only when setSelectedTab and populateTabs are called again.
 */
package custom.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.adapter.OptionProvider;

public class BottomTabView extends LinearLayout {
    private OptionProvider adapter;
    /**
     * Index of the activated tab, starting at 0; only populateTabs reads it.
     */
    private int selectedTab;
    private OnTabSelectedListener listener;

    public BottomTabView(Context context) {
        super(context);

        setUpView();
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setUpView();
    }

    public BottomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setUpView();
    }

    private void setUpView() {
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_vertical_thin));
        setOrientation(LinearLayout.HORIZONTAL);

        selectedTab = 0;
    }

    public void setAdapter(OptionProvider adapter) {
        this.adapter = adapter;
    }

    public void setOnItemSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedTab(int pos) {
        this.selectedTab = pos;
    }

    public void populateTabs() {
        // Clears earlier tabs so repeated calls do not stack duplicates; adapter must be set
        // before this runs.
        removeAllViews();

        for(int i = 0; i < adapter.getSize(); i++) {
            View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_tab_item, null);
            // Zero width with weight 1 splits the strip evenly, so four tabs each take a quarter.
            LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            v.setLayoutParams(lp);
            ((TextView) v.findViewById(R.id.title_tv)).setText(adapter.getLabels().get(i));
            // A final copy of the index for the click listener, since the loop variable keeps
            // changing.
            final int position = i;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onTabSelected(position);
                    }
                }
            });
            v.setActivated(selectedTab == i);

            addView(v);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int pos);
    }
}
