/*
 * Holds an entry with a code, name, dial code, icon URL and coordinates, plus mutable selected and
 * expanded flags. Entries sort by name using locale-aware collation, and toString returns the
 * name.
 */
package app.core;

import java.text.Collator;

public class SortableEntry implements Comparable<Object> {

    private String code;
    private String name;
    private String dialCode;
    private String iconUrl;
    private double latitude;
    private double longitude;
    private boolean selected;
    private boolean expanded;

    public SortableEntry(String code, String name, String dialCode, String iconUrl, double latitude, double longitude) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.iconUrl = iconUrl;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int compareTo(Object entryB) {
        return compareByName((SortableEntry) entryB);
    }

    public int compareByName(SortableEntry entryB) {
        // Collator.getInstance uses the current default locale and is fetched on every comparison.
        // Accented names therefore sort beside their plain letters: "Éire" lands near "Egypt"
        // instead of after "Zambia", where raw String order would put it.
        return Collator.getInstance().compare(this.getName(), entryB.getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
