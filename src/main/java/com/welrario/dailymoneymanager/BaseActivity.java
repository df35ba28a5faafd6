/*
 * Builds the common screen frame for the app's activities: a reveal layout wrapping a coordinator
 * layout, a toolbar used as the action bar, and a content frame that receives each subclass's
 * layout. onCreate inflates that frame, opens the database helper and preferences, and reads an
 * optional reveal origin from the launching intent. A subclass's setContentView call then puts its
 * layout into the frame and plays a circular reveal once the views are measured. finish plays a
 * reverse hide animation and only closes the activity when that ends, so back presses and cancels
 * close with the same animation.
 */
package com.welrario.dailymoneymanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.IntPair;
import custom.views.RevealLayout;
import app.db.DatabaseHelper;
import app.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {

    protected DatabaseHelper database;
    protected SharedPreferences preferences;

    protected CoordinatorLayout coordinatorLayout;
    protected Toolbar toolbar;
    protected FrameLayout contentFrame;

    /**
     * Root view of activity_base, which becomes the window content; it hides, reveals and hides
     * again the whole screen.
     */
    private RevealLayout revealLayout;

    /**
     * Origin of the reveal animation taken from the launching intent; null means the reveal starts
     * from the centre of the layout.
     */
    private IntPair revealPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide soft keyboard by default
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The root of activity_base must be a RevealLayout or the cast below throws. It is
        // inflated without a parent because it is only attached later, in
        // setContentViewWithReveal.
        View view = getLayoutInflater().inflate(R.layout.activity_base, null);

        // Cast
        revealLayout = (RevealLayout) view;

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_layout);
        contentFrame = (FrameLayout) view.findViewById(R.id.frame_layout);

        // Initialize database helper
        database = new DatabaseHelper(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Check if any argument is included related to circular reveal effect
        if (getIntent().hasExtra("extra_reveal_coordinate")) {
            // The extra must hold a serialized IntPair whose first value is x and second is y, in
            // the same units as the layout's width and height.
            revealPoint = (IntPair) getIntent().getSerializableExtra("extra_reveal_coordinate");
        } else {
            revealPoint = null;
        }

        // The toolbar starts fully transparent and fades in over 600 ms, the same length as the
        // reveal animation.
        toolbar.setAlpha(0.0f);
        toolbar.animate().alpha(1.0f).setDuration(600).start();

        // Running this here lets subclasses call getSupportActionBar right after super.onCreate.
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return super.onCreateThumbnail(outBitmap, canvas);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        AppUtils.logDebug(getClass().getName(), "startActivity");
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        AppUtils.logDebug(getClass().getName(), "startActivityForResult");
    }

    /**
     * Subclasses must call this, directly or through setContentView, after super.onCreate, because
     * contentFrame and revealLayout are only assigned there. The requested layout is inflated into
     * contentFrame inside the base frame.
     */
    public void setContentViewWithReveal(int layoutResID, boolean withReveal) {

        // 如果不弹出动画, 则还原layout
        View container = getLayoutInflater().inflate(layoutResID, null);
        contentFrame.addView(container);

        if (!withReveal) {
            super.setContentView(layoutResID);
        } else {

            // Content stays hidden until the reveal begins, so the screen does not show fully
            // before the animation.
            revealLayout.setContentShown(false);

            // Make window transparent
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Start the reveal animation once the layout has been measured
            revealLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself on its first call so the reveal runs once.
                        // The removal method has a different name below API 16.
                        revealLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        revealLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // The reveal waits a further 50 ms after the first layout pass.
                    revealLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Without a reveal point the origin is the centre; for a 1080 by 1920
                            // layout that is (540, 960).
                            int x = (revealPoint != null) ? revealPoint.getFirst() : revealLayout.getWidth() / 2;
                            int y = (revealPoint != null) ? revealPoint.getSecond() : revealLayout.getHeight() / 2;

                            revealLayout.reveal(x, y, 600, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) { }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Subclasses override onRevealFinished to start work once the
                                    // screen is fully shown.
                                    onRevealFinished();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) { }
                            });
                        }
                    }, 50);
                }
            });

            // The window shows the whole base frame, and the requested layout is inside its
            // contentFrame.
            super.setContentView(revealLayout);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView(int) call in a subclass goes through the reveal path.
        setContentViewWithReveal(layoutResID, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppUtils.logDebug(getClass().getName(), "onDestroy");
    }

    /**
     * Both arguments are string resource IDs. The snackbar is indefinite, so it stays until its
     * action button is tapped, which only dismisses it.
     */
    protected void showSnackbar(int strId, int btnId) {
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, strId, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setAction(btnId, new OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        // The message text is recoloured white to match the action text.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // Back presses go through finish, so they also wait for the hide animation.
        finish();
    }

    @Override
    public void finish() {
        // The real finish is deferred until the 600 ms hide animation ends.
        revealLayout.hide(600, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The keyboard is hidden while the window is still open.
                hideKeyboard();
                BaseActivity.super.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Empty by default, so subclasses that need no post-reveal work can leave it alone.
     */
    protected void onRevealFinished() {
    }
}
