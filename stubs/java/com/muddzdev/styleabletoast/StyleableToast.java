// Stand-in for the styled toast: an android.widget.Toast whose view is a text on a rounded
// background in the given colours.
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    public static class Builder {
        private final Context context;
        private String text;
        private int textColor = 0xFFFFFFFF, backgroundColor = 0xFF555555, cornerRadius, gravity = -1,
                length = Toast.LENGTH_SHORT;

        public Builder(Context context) { this.context = context; }

        public Builder text(String text) { this.text = text; return this; }

        public Builder textColor(int color) { textColor = color; return this; }

        public Builder backgroundColor(int color) { backgroundColor = color; return this; }

        public Builder cornerRadius(int radius) { cornerRadius = radius; return this; }

        public Builder gravity(int gravity) { this.gravity = gravity; return this; }

        public Builder length(int length) { this.length = length; return this; }

        public void show() {
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(cornerRadius);
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(textColor);
            view.setBackground(background);
            view.setPadding(48, 24, 48, 24);
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(length);
            if (gravity != -1) toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }
}
