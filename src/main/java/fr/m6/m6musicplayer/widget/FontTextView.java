/*
 * Extends TextView so that XML attributes can choose a typeface by name and an uppercase or
 * word-capitalize transformation, read once when the view is inflated. Typefaces and
 * transformation methods come from TextWidgetUtils, and the public setters change the same
 * settings later. setColoredText shows the text as a Spannable and colors the first occurrence of
 * a substring.
 */
package fr.m6.m6musicplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.util.TextWidgetUtils;

/**
 * Simple TextView that display text with a custom typeface
 */
public class FontTextView extends TextView {

    /**
     * Built from code without attributes, so init is not run and the default typeface applies with
     * no transformation.
     */
    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Skipped in the layout editor preview and when no attributes were given; the array is
        // recycled only on this path, after every attribute is read.
        if (!isInEditMode() && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyle, 0);

            String fontName = array.getString(R.styleable.FontTextView_fontName);
            Typeface tf = TextWidgetUtils.getTypeFace(context, fontName);

            // A null typeface, for a missing or unknown fontName, keeps the current one.
            if (tf != null) {
                setTypeface(tf);
            }

            // Uppercase wins when both flags are set, since only one transformation method can be
            // active.
            if (array.getBoolean(R.styleable.FontTextView_fontUpperCase, false)) {
                setTransformationMethod(TextWidgetUtils.getUppercaseTransformationMethod());
            } else if (array.getBoolean(R.styleable.FontTextView_fontWordCapitalize, false)) {
                setTransformationMethod(TextWidgetUtils.getCapitalizeTransformationMethod());
            }

            array.recycle();
        }
    }

    /**
     * Helper to change the typeface
     */
    public void setFont(String fontName) {
        Typeface tf = TextWidgetUtils.getTypeFace(getContext(), fontName);

        if (tf != null) {
            setTypeface(tf);
        }
    }

    /**
     * Helper to set All text uppercase
     */
    public void setUpperCase(boolean value) {
        if (value) {
            setTransformationMethod(TextWidgetUtils.getUppercaseTransformationMethod());
        } else {
            // Passing null removes any transformation, so this also drops a capitalize
            // transformation; setCapitalize(false) likewise drops uppercase.
            setTransformationMethod(null);
        }
    }

    /**
     * Helper to capitalize the text
     */
    public void setCapitalize(boolean value) {
        if (value) {
            setTransformationMethod(TextWidgetUtils.getCapitalizeTransformationMethod());
        } else {
            setTransformationMethod(null);
        }
    }

    /**
     * Helper to set sub text with a custom color
     */
    public void setColoredText(String text, int colorCode, String subText) {
        // The SPANNABLE buffer type makes getText return a Spannable, which the cast relies on.
        setText(text, BufferType.SPANNABLE);

        Spannable spannable = (Spannable) getText();
        // Only the first occurrence is colored: for "Hello World" and subText "World", start is 6
        // and end is 11.
        int start = text.indexOf(subText);
        // sub text not present: nothing to color
        if (start < 0) {
            return;
        }
        int end = start + subText.length();
        spannable.setSpan(new ForegroundColorSpan(colorCode), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
