/*
 * One point of a waterfall series: a date label and the count for it.
 */
package TaldaDex.models;

public class WaterfallEntryItem {
    private String date;
    private Integer count;

    public void setDate(String date) {
        this.date = date;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
