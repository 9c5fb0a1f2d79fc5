/*
 * Shows, hides and toggles the soft keyboard through InputMethodManager. It detects the keyboard
 * by how far the content view's bottom lies below the window's visible display frame; visibility
 * checks compare that invisible height with a threshold. The change listener hooks a global layout
 * listener onto the content view, recomputes the height on each layout pass and calls back only
 * when it differs from the last stored value. Call unregister with the same activity that was
 * registered.
 */
package com.common.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * <pre>
 * desc   : 键盘相关工具类
 * </pre>
 */
public class KeyboardUtil {
    /**
     * The private constructor throws, so even a reflective call cannot create an instance.
     */
    private KeyboardUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 显示软键盘
     *
     * @param activity Activity对象
     */
    public static void showSoftInput(final Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With nothing focused, a new view that isn't in the layout is made focusable and asked
        // for focus, so showSoftInput still has a view argument.
        if (view == null) {
            view = new View(activity);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 显示软键盘
     * <p>调用该方法后，会在方法调用处显示软键盘</p>
     *
     * @param context 上下文
     * @param view    视图
     */
    public static void showSoftInput(Context context, final View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Focus is requested first because the input method shows for the view that holds input
        // focus. SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     *
     * @param activity Activity对象
     */
    public static void hideSoftInput(final Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏软键盘
     *
     * @param view 视图
     */
    public static void hideSoftInput(Context context, final View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // A flags value of 0 hides the keyboard however it was opened; the view only supplies the
        // window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 切换键盘显示与否状态
     */
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Shows the keyboard, forced, when it is hidden, and hides it when it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static boolean isSoftInputVisible(final Activity activity) {
        // Uses a default threshold of 200 pixels. An invisible height of 0 with the keyboard
        // closed gives false; 800 with it open gives true.
        return isSoftInputVisible(activity, 200);
    }


    public static boolean isSoftInputVisible(final Activity activity, final int minHeightOfSoftInput) {
        return getContentViewInvisibleHeight(activity) >= minHeightOfSoftInput;
    }

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }


    /**
     * Listener state is static, so only one activity can be tracked at a time; registering again
     * replaces the listener and removes the old layout listener from the view it was attached to.
     */
    private static int sContentViewInvisibleHeightPre;
    private static View sContentView;
    private static ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private static OnSoftInputChangedListener onSoftInputChangedListener;

    /**
     * Register soft input changed listener.
     *
     * @param activity The activity.
     * @param listener The soft input changed listener.
     */
    public static void registerSoftInputChangedListener(final Activity activity,
                                                        final OnSoftInputChangedListener listener) {
        // The flag is cleared before the baseline is measured, so the baseline and every later
        // measurement use the same window flags.
        final int flags = activity.getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        final View contentView = activity.findViewById(android.R.id.content);
        // The baseline keeps the first layout pass from reporting a height that has not changed.
        sContentViewInvisibleHeightPre = getContentViewInvisibleHeight(activity);
        // The previous layout listener must come off its view first. It reads the static listener
        // field, so if left attached it would keep calling the new listener.
        if (sContentView != null)
            sContentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        sContentView = contentView;
        onSoftInputChangedListener = listener;
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Guards against the listener field having been cleared by unregister.
                if (onSoftInputChangedListener != null) {
                    int height = getContentViewInvisibleHeight(activity);
                    // Reports only changes, then stores the new height. Starting from 0, a pass
                    // measuring 780 calls back with 780, and a later pass measuring 780 again
                    // stays silent.
                    if (sContentViewInvisibleHeightPre != height) {
                        onSoftInputChangedListener.onSoftInputChanged(height);
                        sContentViewInvisibleHeightPre = height;
                    }
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Unregister soft input changed listener.
     *
     * @param activity The activity.
     */
    public static void unregisterSoftInputChangedListener(final Activity activity) {
        final View contentView = activity.findViewById(android.R.id.content);
        // Removal targets this activity's content view, so pass the activity that was registered.
        contentView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(onGlobalLayoutListener);
        onSoftInputChangedListener = null;
        onGlobalLayoutListener = null;
        sContentView = null;
    }

    /**
     * Get the invisible height of content view.
     *
     * @param activity The activity.
     * @return the invisible height of content view
     */
    private static int getContentViewInvisibleHeight(final Activity activity) {
        final View contentView = activity.findViewById(android.R.id.content);
        final Rect outRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(outRect);
        // Returns the content bottom minus the visible frame's bottom. With a bottom of 2000 and a
        // visible frame ending at 1200, the result is 800 hidden pixels.
        return contentView.getBottom() - outRect.bottom;
    }

}
