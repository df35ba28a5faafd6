/*
 * A Button whose only addition converts its current text to upper case on request.
 */
package custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CButton extends Button {
    public CButton(Context context) {
        super(context);
    }

    public CButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void toUpperCaseText() {
        // Uses the default locale and converts once; text set later stays as given.
        setText(getText().toString().toUpperCase());
    }
}
