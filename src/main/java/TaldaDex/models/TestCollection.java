/*
 * A named group of issue keys within a test family; the scheduler sends the name as assignee and
 * uses the key count as the collection's total.
 */
package TaldaDex.models;

import java.util.ArrayList;

public class TestCollection {
    private String name;
    private ArrayList<String> issueKeys = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so changes through it affect this collection.
     */
    public ArrayList<String> getIssueKeys() {
        return issueKeys;
    }

    public void addIssue(String issueKey) {
        issueKeys.add(issueKey);
    }
}
