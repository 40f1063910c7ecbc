/*
 * Null-tolerant view helpers. Typed findViewById lookups return null for a null activity or view,
 * and visibility changes skip null views and views already in the requested state.
 */
package com.lanrovan.lib.common.device;

import android.app.Activity;
import android.view.View;

public class ViewUtils {

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    public static <T> T findView(Activity context, int id) {
        return context == null ? null : (T) context.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T> T findView(View view, int id) {
        return view == null ? null : (T) view.findViewById(id);
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void hide(View view) {
        setVisibility(view, View.GONE);
    }

    public static void show(View view) {
        setVisibility(view, View.VISIBLE);
    }
}
