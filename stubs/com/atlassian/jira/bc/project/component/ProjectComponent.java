// Stand-in of Jira's ProjectComponent, loaded from the stand-in's data file (stubs/jira-data.json).
package com.atlassian.jira.bc.project.component;

public class ProjectComponent {
    public String name;

    public String getName() {
        return name;
    }
}
