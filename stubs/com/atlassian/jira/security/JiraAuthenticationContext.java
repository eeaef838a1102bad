// Stand-in of Jira's JiraAuthenticationContext; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

public interface JiraAuthenticationContext {
    ApplicationUser getLoggedInUser();
}
