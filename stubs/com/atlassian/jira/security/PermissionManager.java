// Stand-in of Jira's PermissionManager; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.jira.security;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface PermissionManager {
    boolean hasPermission(String permission, Project project, ApplicationUser user);
}
