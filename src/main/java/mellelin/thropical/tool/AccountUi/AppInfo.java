/*
 * Immutable holder for one start-screen entry's three strings, filled from resource arrays by
 * ThropicalStart; the getters return the stored values as given.
 */
package mellelin.thropical.tool.AccountUi;

/**
 * One entry of the start screen's list: the app's name, its icon's address as a Uri string and
 * its store link.
 */
public class AppInfo {
    private final String name;
    private final String icon;
    private final String link;

    public AppInfo(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
