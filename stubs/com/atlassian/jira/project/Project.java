// Stand-in of Jira's Project, loaded from the stand-in's data file (stubs/jira-data.json).
package com.atlassian.jira.project;

import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.List;

public class Project {
    public Long id;
    public String key;
    public ApplicationUser lead;
    // keys of the users that administer the project
    public List<String> admins = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public ApplicationUser getProjectLead() {
        return lead;
    }
}
