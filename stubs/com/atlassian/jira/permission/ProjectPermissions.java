// Stand-in of Jira's ProjectPermissions: only the permission that the plug-in asks for.
package com.atlassian.jira.permission;

public class ProjectPermissions {
    public static final String ADMINISTER_PROJECTS = "ADMINISTER_PROJECTS";
}
