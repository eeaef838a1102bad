/*
 * One test execution record: the assignee, a status held as an ExcutionStatus value, and a list of
 * components, each a string-to-string map. The accessors are plain; components is null until set,
 * and the getter returns the stored list itself.
 */
package TaldaDex.models;

import java.util.ArrayList;
import java.util.Map;

public class TestExecution {
    private String assignee;
    private ExcutionStatus status;
    private ArrayList<Map<String, String>> components;

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public ExcutionStatus getStatus() {
        return status;
    }

    public void setStatus(ExcutionStatus status) {
        this.status = status;
    }

    public ArrayList<Map<String, String>> getComponents() {
        return components;
    }

    public void setComponents(ArrayList<Map<String, String>> components) {
        this.components = components;
    }
}
