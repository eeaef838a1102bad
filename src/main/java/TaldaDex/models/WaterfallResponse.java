/*
 * The response for the waterfall chart: the computed waterfall categories, the static categories,
 * and an array giving the order of the date keys. Waterfall categories can be set as a whole list
 * or appended one at a time.
 */
package TaldaDex.models;

import java.util.ArrayList;

public class WaterfallResponse {
    private ArrayList<WaterfallResponseCategory> waterfallCategories;
    private ArrayList<StaticResponseCategory> staticCategories;
    private String[] dateOrder;

    public void setWaterfallCategories(ArrayList<WaterfallResponseCategory> waterfallCategories) {
        this.waterfallCategories = waterfallCategories;
    }

    public ArrayList<StaticResponseCategory> getStaticCategories() {
        return staticCategories;
    }

    public void setStaticCategories(ArrayList<StaticResponseCategory> staticCategories) {
        this.staticCategories = staticCategories;
    }

    public ArrayList<WaterfallResponseCategory> getWaterfallCategories() {
        return waterfallCategories;
    }

    /**
     * Creates the list on first use, so appending works without calling setWaterfallCategories
     * first. If a list was set earlier, the category is appended to that same list object, and the
     * caller who supplied it will see the new entry.
     */
    public void addWaterfallCategory(WaterfallResponseCategory category) {
        if (waterfallCategories == null) {
            waterfallCategories = new ArrayList<>();
        }

        waterfallCategories.add(category);
    }

    public String[] getDateOrder() {
        return dateOrder;
    }

    public void setDateOrder(String[] dateOrder) {
        this.dateOrder = dateOrder;
    }
}
