/*
 * One charted series in the response: a name, an array of WaterfallEntryItem values, and a TreeMap
 * of raw integer counts keyed by long. Because it is a TreeMap, the entries iterate in ascending
 * key order. The accessors do no checks.
 */
package TaldaDex.models;

import java.util.TreeMap;

public class WaterfallResponseCategory {
    private String name;
    private WaterfallEntryItem[] entryItems;
    private TreeMap<Long, Integer> rawItems;

    public WaterfallEntryItem[] getEntryItems() {
        return entryItems;
    }

    public void setEntryItems(WaterfallEntryItem[] entryItems) {
        this.entryItems = entryItems;
    }

    public TreeMap<Long, Integer> getRawItems() {
        return rawItems;
    }

    public void setRawItems(TreeMap<Long, Integer> rawItems) {
        this.rawItems = rawItems;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
