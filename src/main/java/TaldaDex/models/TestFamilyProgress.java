/*
 * Progress of one test family: its name, and a list of collection progress that callers fill
 * through the live getter.
 */
package TaldaDex.models;

import java.util.ArrayList;

public class TestFamilyProgress {
    private String name;
    private ArrayList<TestCollectionProgress> testCollections = new ArrayList<>();

    public TestFamilyProgress(String name) {
        this.name = name;
    }

    public ArrayList<TestCollectionProgress> getTestCollections() {
        return testCollections;
    }
}
