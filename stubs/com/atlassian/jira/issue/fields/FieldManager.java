// Stand-in of Jira's FieldManager; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.jira.issue.fields;

public interface FieldManager {
    CustomField getCustomField(String id);
}
