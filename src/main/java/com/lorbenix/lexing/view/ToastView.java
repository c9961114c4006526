/*
 * Shows a toast with a custom view instead of the default look: white 15sp centred text in a
 * horizontally padded layout near the bottom of the screen.
 */
package com.lorbenix.lexing.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastView {
    public static void toastShow(Context context, String tip, int duration) {

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // The offsets are in pixels, so the toast sits 150 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 150);

        LinearLayout rl = new LinearLayout(context);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rl.setGravity(Gravity.CENTER);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        textView.setPadding(4, 0, 4, 0);
        textView.setText(tip);
        textView.setGravity(Gravity.CENTER);

        rl.setPadding(20, 0, 20, 0);
        rl.addView(textView);
        // A Toast built with its constructor has no view, so show() needs this call first.
        toast.setView(rl);

        toast.show();
    }
}
