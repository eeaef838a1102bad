// Stand-in of Jira's ProjectManager; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.jira.project;

public interface ProjectManager {
    Project getProjectByCurrentKey(String projectKey);
}
