/*
 * Pairs a category name with the number of issues its filter matched.
 */
package TaldaDex.models;

public class StaticResponseCategory {
    private String name;
    private long count;

    public StaticResponseCategory(String name, long count) {
        this.name = name;
        this.count = count;
    }
}
