// Stand-in of Jira's CustomField, loaded from the stand-in's data file (stubs/jira-data.json).
package com.atlassian.jira.issue.fields;

public class CustomField {
    public String id;
    public String name;
    public String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
