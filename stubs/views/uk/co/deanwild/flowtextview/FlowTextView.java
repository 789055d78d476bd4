/*
 * Stand-in for the flowtextview library's FlowTextView, which no registry serves: a text view
 * with only the members the app calls. It shows its text in the pixel size and colour that are
 * set; the app places no views for the text to flow around.
 */
package uk.co.deanwild.flowtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FlowTextView extends TextView {

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size is in pixels.
     */
    @Override
    public void setTextSize(float pixels) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }

    public void setColor(int color) {
        setTextColor(color);
    }
}
