// Stand-in of Jira's ApplicationUser, loaded from the stand-in's data file (stubs/jira-data.json).
package com.atlassian.jira.user;

import java.util.Locale;

public class ApplicationUser {
    public String key;
    public boolean admin;
    public Locale locale;

    public String getKey() {
        return key;
    }
}
