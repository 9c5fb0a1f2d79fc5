/*
 * Shows styled StyleableToast messages in five looks: plain, success, warn, error and quick. Each
 * String method returns early when ObjectUtil.isAnyEmpty rejects the context or message. It shows
 * only for an Activity context, posting the build to the UI thread through runOnUiThread so it can
 * be called from any thread; any other context shows nothing. The resource-id overloads resolve
 * the text with getString and call the String version.
 */
package com.common.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.common.app.R;
import com.muddzdev.styleabletoast.StyleableToast;

public class ToastFactory {

    public static void show(final Context context, final String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) return;

        // White, centered text. The background is read through CommonUtils.getButtonColor at show
        // time, so it follows the current shop button color.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() ->
                    new StyleableToast.Builder(context)
                            .text(msg)
                            .textColor(Color.WHITE)
                            .gravity(Gravity.CENTER)
                            .cornerRadius(30)
                            .backgroundColor(CommonUtils.getButtonColor())
                            .show()
            );
        }
    }

    public static void show(final Context context, final int msgResId) {
        if (context == null) return;

        // getString throws Resources.NotFoundException for an unknown id.
        show(context, context.getString(msgResId));
    }

    public static void success(final Context context, final String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) return;

        // No gravity is set, so the library's default position is used, unlike show and showquick,
        // which center the toast.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() ->
                    new StyleableToast.Builder(context)
                            .text(msg)
                            .textColor(ContextCompat.getColor(context, R.color.grey_300))
                            .cornerRadius(30)
                            .backgroundColor(ContextCompat.getColor(context, R.color.green_600))
                            .show()
            );
        }
    }

    public static void success(final Context context, final int msgResId) {
        if (context == null) return;

        success(context, context.getString(msgResId));
    }

    // 경고메세지
    public static void warn(final Context context, final String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) return;

        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() ->
                    new StyleableToast.Builder(context)
                            .text(msg)
                            .textColor(ContextCompat.getColor(context, R.color.primary_color_light))
                            .backgroundColor(ContextCompat.getColor(context, R.color.deep_orange_300))
                            .cornerRadius(30)
                            .show()
            );
        }
    }

    public static void warn(final Context context, int msgResId) {
        // Unlike the other resource overloads, there is no null check before getString, so callers
        // must pass a context.
        warn(context, context.getString(msgResId));
    }


    // 오류메세지
    public static void error(final Context context, final String msg) {

        if (ObjectUtil.isAnyEmpty(context, msg)) return;

        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() ->
                    new StyleableToast.Builder(context)
                            .text(msg)
                            .textColor(ContextCompat.getColor(context, R.color.deep_orange_600))
                            .cornerRadius(30)
                            .backgroundColor(ContextCompat.getColor(context, R.color.grey_300))
                            .show()
            );
        }

    }

    public static void error(final Context context, final int msgResId) {
        if (context == null) return;

        error(context, context.getString(msgResId));
    }

    public static void showquick(final Context context, final String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) return;

        // Same look as show, but with an explicit short duration and the accent color in place of
        // the button color.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() ->
                    new StyleableToast.Builder(context)
                            .text(msg)
                            .textColor(Color.WHITE)
                            .gravity(Gravity.CENTER)
                            .cornerRadius(30)
                            .length(Toast.LENGTH_SHORT)
                            .backgroundColor(CommonUtils.getAccentColor())
                            .show()
            );
        }
    }

}
