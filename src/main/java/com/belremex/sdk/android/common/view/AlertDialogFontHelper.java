/*
 * Builds the custom title and message views for an alert dialog, in the app's bold and regular
 * typefaces. Both public methods start from the same private TextView factory, which sets the text
 * and the padding, and then each adds its own font and text size.
 */
package com.belremex.sdk.android.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belremex.sdk.android.common.Utility;

/**
 * The title and message views of an alert dialog, in the app's fonts.
 */
public class AlertDialogFontHelper {

    /**
     * A 20sp bold title; sp units follow the user's font-size setting as well as the screen
     * density.
     */
    public static View createTitleView(String title, Context context) {
        TextView view = textView(title, context);
        view.setTypeface(Utility.getBoldTypeface(context));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        return view;
    }

    /**
     * 16sp body text in the regular typeface, padded the same way as the title.
     */
    public static View createMessageView(String message, Context context) {
        TextView view = textView(message, context);
        view.setTypeface(Utility.getRegularTypeface(context));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    private static TextView textView(String text, Context context) {
        TextView view = new TextView(context);
        // Converts 20dp to pixels for the current screen density and rounds the result; for
        // example, 20dp at density 2.0 gives 40 px and at 1.5 gives 30 px.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()));
        // The left, top and right edges get the padding; the bottom gets none.
        view.setPadding(padding, padding, padding, 0);
        view.setText(text);
        return view;
    }
}
