/*
 * Counts for one test collection: its name, the total number of executions, and how many of them
 * are completed. Nothing keeps the completed count at or below the total, so a caller computing a
 * ratio must also handle a total of 0.
 */
package TaldaDex.models;

public class TestCollectionProgress {
    private String name;
    private int totalExecCount;
    private int completedExecCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalExecCount() {
        return totalExecCount;
    }

    public void setTotalExecCount(int totalExecCount) {
        this.totalExecCount = totalExecCount;
    }

    public int getCompletedExecCount() {
        return completedExecCount;
    }

    public void setCompletedExecCount(int completedExecCount) {
        this.completedExecCount = completedExecCount;
    }
}
