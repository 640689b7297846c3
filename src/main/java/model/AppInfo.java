/*
 * Immutable record of one installed app as AppScanner builds it from the PackageManager; the
 * package name is what the tests compare entries by, while the label is what rows display.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * One installed app. type is 1 for a system app and 2 for a user app.
 */
public class AppInfo {
    private final int type;
    private final Drawable icon;
    private final String label;
    private final String packageName;

    public AppInfo(int type, Drawable icon, String label, String packageName) {
        this.type = type;
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
