// Stand-in for android-lockpattern's LockPatternActivity (library not served here). A pattern is
// typed as the digits of the 3x3 grid (1 to 9, row by row, each cell once, at least 4 cells)
// instead of drawn. Views are built in code: the EditText is android.R.id.edit, OK is
// android.R.id.button1, Cancel android.R.id.button2, Forgot android.R.id.button3 (compare only).
package com.haibison.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class LockPatternActivity extends Activity {

    /** Create a pattern: answers RESULT_OK with the new pattern in EXTRA_PATTERN. */
    public static final String ACTION_CREATE_PATTERN = "com.haibison.android.lockpattern.LockPatternActivity.create_pattern";

    /**
     * Compare with the pattern given in EXTRA_PATTERN: answers RESULT_OK on a match,
     * RESULT_FAILED otherwise, RESULT_FORGOT_PATTERN for "forgot".
     */
    public static final String ACTION_COMPARE_PATTERN = "com.haibison.android.lockpattern.LockPatternActivity.compare_pattern";

    /** The pattern, a char[] of the cells' digits. */
    public static final String EXTRA_PATTERN = "com.haibison.android.lockpattern.LockPatternActivity.pattern";

    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;

    public static final int RESULT_FORGOT_PATTERN = RESULT_FIRST_USER + 2;

    private static final int MIN_CELLS = 4;

    private EditText input;
    private boolean compare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        compare = ACTION_COMPARE_PATTERN.equals(getIntent().getAction());

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView prompt = new TextView(this);
        prompt.setText(compare ? "Enter your pattern (cells 1-9)" : "Enter a new pattern (at least 4 of the cells 1-9)");
        root.addView(prompt);

        input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        root.addView(input);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button(android.R.id.button2, getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(RESULT_CANCELED, null);
            }
        }));
        if (compare) {
            buttons.addView(button(android.R.id.button3, "Forgot pattern?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(RESULT_FORGOT_PATTERN, null);
                }
            }));
        }
        buttons.addView(button(android.R.id.button1, getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        }));
        root.addView(buttons);

        setContentView(root);
    }

    private Button button(int id, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void onOk() {
        char[] typed = input.getText().toString().trim().toCharArray();
        if (compare) {
            char[] stored = getIntent().getCharArrayExtra(EXTRA_PATTERN);
            // One mismatch ends the screen with RESULT_FAILED here, whereas the library's compare
            // screen lets the user try again several times before failing.
            finishWith(stored != null && Arrays.equals(stored, typed) ? RESULT_OK : RESULT_FAILED, null);
            return;
        }
        // The new pattern is accepted after a single entry, whereas the library asks the user to
        // draw it a second time to confirm it.
        String error = checkNewPattern(typed);
        if (error != null) {
            input.setError(error);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_PATTERN, typed);
        finishWith(RESULT_OK, data);
    }

    /** Null if the digits make a pattern, else why not. */
    private static String checkNewPattern(char[] cells) {
        if (cells.length < MIN_CELLS)
            return "Connect at least " + MIN_CELLS + " cells";
        boolean[] used = new boolean[10];
        for (char c : cells) {
            if (c < '1' || c > '9')
                return "Use the cells 1 to 9";
            if (used[c - '0'])
                return "Use each cell once";
            used[c - '0'] = true;
        }
        return null;
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
