/*
 * Looks up resource ids by name and type in the calling app's package through
 * Resources.getIdentifier. Also provides helpers that resolve a string or inflate a layout by
 * name.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 说明：按名字查找资源 id（SDK 以资源名而非 R 引用资源）
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, so a misspelled name shows up later, when
        // the id is used, as a Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static String getString(Context context, String name) {
        // Throws if the name does not resolve, because the id is then 0.
        return context.getString(getStringId(context, name));
    }

    public static View inflateLayout(Context context, String name) {
        // With a null parent, the root's layout_ attributes from the XML are not applied until the
        // view is added to a parent.
        return LayoutInflater.from(context).inflate(getLayoutId(context, name), null);
    }
}
