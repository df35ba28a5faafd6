/*
 * Replaces the action bar's home icon and title with a full-width bar holding save and cancel
 * buttons. The save button calls an abstract onSave that each subclass supplies. The cancel button
 * calls onCancel, which by default closes the activity through the animated finish of the base
 * class.
 */
package com.welrario.dailymoneymanager;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import custom.views.CButton;

public abstract class BaseSaveCancelActivity extends BaseActivity {

    private CButton saveButton, cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not null here, because the base onCreate has already made the toolbar the action bar.
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_save_cancel_bar, null);

        saveButton = (CButton) view.findViewById(R.id.save_b);
        cancelButton = (CButton) view.findViewById(R.id.cancel_b);

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSave();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });

        // The custom bar fills the action bar in both directions.
        bar.setCustomView(view, new android.support.v7.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.setDisplayShowCustomEnabled(true);

        // After setCustomView the bar's parent is the toolbar; clearing its content insets lets
        // the buttons reach both edges.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Usable only after onCreate, since saveButton is assigned there.
     */
    protected void setSaveText(int resId) {
        saveButton.setText(getString(resId));
    }

    protected abstract void onSave();

    /**
     * Default cancel closes the screen with the hide animation; subclasses can override it to do
     * more.
     */
    protected void onCancel() {
        finish();
    }
}
