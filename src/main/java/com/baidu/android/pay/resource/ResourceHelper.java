package com.baidu.android.pay.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the wallet's resources by name in the host app's package, so the SDK needs no R class of
 * its own. Several names stand for the same lookup because the screens were written against them.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    private static int getIdentifier(Context context, String name, String type) {
        // An unknown name gives 0. The id getters return that 0. getString, getText, getColor,
        // getDrawable and getRawText then throw Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getResourceId(Context context, String name) {
        return getStringId(context, name);
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    public static String getStringValue(Context context, String name) {
        return getString(context, name);
    }

    /** The string with its styling kept. */
    public static CharSequence getText(Context context, String name) {
        return context.getText(getStringId(context, name));
    }

    /** The colour value itself, not its id. */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getIdentifier(context, name, "drawable"));
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getXml(Context context, String name) {
        return getIdentifier(context, name, "xml");
    }

    /** The text of res/raw/name, read as UTF-8. */
    public static String getRawText(Context context, String name) {
        // openRawResource is outside the try, so a missing name throws instead of giving the empty
        // string.
        InputStream in = context.getResources().openRawResource(getIdentifier(context, name, "raw"));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 1024 bytes at a time and holds the whole text in memory before decoding.
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once at the end, so multi-byte characters split across reads stay
            // intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read failure gives the empty string, which callers cannot tell apart from an empty
            // file.
            return "";
        } finally {
            try {
                // The stream is closed on every path, including after a read failure.
                in.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
    }
}
