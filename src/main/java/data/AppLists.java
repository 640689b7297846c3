package data;

import java.util.ArrayList;

import model.AppInfo;

/**
 * The installed apps, split into system and user apps, shared by the list screens.
 */
public class AppLists {
    public static final ArrayList<AppInfo> systemApps = new ArrayList<>();
    public static final ArrayList<AppInfo> userApps = new ArrayList<>();
}
