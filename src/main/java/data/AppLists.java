/*
 * Holds the two app lists in static fields, so every screen sees one copy; replace empties and
 * refills the same list objects rather than swapping them.
 */
package data;

import java.util.ArrayList;
import java.util.List;

import model.AppInfo;

/**
 * The installed apps, split into system and user apps, shared by the list screens.
 */
public class AppLists {
    public static final ArrayList<AppInfo> systemApps = new ArrayList<>();
    public static final ArrayList<AppInfo> userApps = new ArrayList<>();

    /**
     * Puts a finished scan in place of both lists. Called on the main thread, where the adapters
     * read them.
     */
    public static void replace(List<AppInfo> system, List<AppInfo> user) {
        // Clearing before addAll keeps each list free of entries from an earlier scan, while the
        // list objects stay the same.
        systemApps.clear();
        systemApps.addAll(system);
        userApps.clear();
        userApps.addAll(user);
    }
}
