/*
 * The request body for the waterfall chart. It holds a date grouping format limited to 1 through
 * 3, lists of waterfall and static categories whose elements are validated one by one, and the
 * user's locale. The locale has no constraint, and GadgetREST overwrites it with the logged-in
 * user's locale before processing, so any value bound from the request is replaced.
 */
package TaldaDex.models;

import java.util.ArrayList;
import java.util.Locale;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

public class WaterfallRequest {
    @Min(1)
    @Max(3)
    private int dateGroupingFormat;
    @Valid
    private ArrayList<WaterfallRequestCategory> waterfallCategories;
    @Valid
    private ArrayList<StaticRequestCategory> staticCategories;
    private Locale userLocale;

    public ArrayList<StaticRequestCategory> getStaticCategories() {
        return staticCategories;
    }

    public void setStaticCategories(ArrayList<StaticRequestCategory> staticCategories) {
        this.staticCategories = staticCategories;
    }

    public void setUserLocale(Locale userLocale) {
        this.userLocale = userLocale;
    }

    public Locale getUserLocale() {
        return userLocale;
    }

    public int getDateGroupingFormat() {
        return dateGroupingFormat;
    }

    public void setDateGroupingFormat(int dateGroupingFormat) {
        this.dateGroupingFormat = dateGroupingFormat;
    }

    public ArrayList<WaterfallRequestCategory> getWaterfallCategories() {
        return waterfallCategories;
    }

    public void setWaterfallCategories(ArrayList<WaterfallRequestCategory> waterfallCategories) {
        this.waterfallCategories = waterfallCategories;
    }
}
