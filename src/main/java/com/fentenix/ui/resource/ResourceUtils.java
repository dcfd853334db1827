/*
 * Every lookup ends in getIdentifier, which asks the host app's Resources for a name of one type
 * in the app's own package. The paired methods, such as getId and getViewId or getLayout and
 * getLayoutId, are aliases that return the same int. getColor and getString go one step further
 * and resolve the id to its value.
 */
package com.fentenix.ui.resource;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the host app's package, so the SDK can ship its res/ inside any app.
 */
public class ResourceUtils {

    /**
     * Answers 0 when no resource of that name and type exists in the package. The id methods pass
     * that 0 on unchanged, so a misspelt name shows up only where the id is used.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return getLayout(context, name);
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDrawableId(Context context, String name) {
        return getDrawable(context, name);
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    /**
     * Resolves the id to the color value. An unknown name gives id 0, and Resources throws
     * NotFoundException for it.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getColorId(context, name));
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * Same chain for text: an unknown name gives id 0, and Context.getString throws rather than
     * returning null.
     */
    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    public static String getLocalizedString(Context context, String name) {
        return getString(context, name);
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getStyleId(Context context, String name) {
        return getStyle(context, name);
    }

    /**
     * Returns only the id of the array resource; the caller reads the items with the Resources
     * call that matches the array's kind.
     */
    public static int getArray(Context context, String name) {
        return getIdentifier(context, name, "array");
    }
}
