/*
 * A named family of tests, with an id and an environment, that sorts issue keys into
 * TestCollection buckets. addIssue chooses a bucket name from the issue's automated flag or its
 * assignment, then adds the key to every collection with that name, or creates a new collection
 * when none matches.
 */
package TaldaDex.models;

import java.util.ArrayList;

public class TestFamily {

    private String name;
    private String id;
    /**
     * Starts as an empty list so addIssue works without a prior setTestCollections. If null is set
     * here, addIssue throws when it loops.
     */
    private ArrayList<TestCollection> testCollections = new ArrayList<>();
    private String environment;

    public ArrayList<TestCollection> getTestCollections() {
        return testCollections;
    }

    public void setTestCollections(ArrayList<TestCollection> testCollections) {
        this.testCollections = testCollections;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void addIssue(String issueKey, String testAssignment, String automated) {
        boolean added = false;
        // Only the exact string "Yes" sends an issue to "Automated". For example, automated "yes"
        // with assignment "QA" lands in a "QA" bucket. A null automated value throws
        // NullPointerException here.
        String groupName = automated.equals("Yes") ? "Automated" : testAssignment;

        // The loop has no break, so if two collections share the chosen name, the issue key goes
        // into both.
        for (TestCollection group : testCollections) {
            if (group.getName().equals(groupName)) {
                group.addIssue(issueKey);
                added = true;
            }
        }

        if (!added) {
            TestCollection group = new TestCollection();
            group.setName(groupName);
            group.addIssue(issueKey);
            testCollections.add(group);
        }
    }

}
