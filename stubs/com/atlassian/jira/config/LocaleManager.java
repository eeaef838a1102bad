// Stand-in of Jira's LocaleManager; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.jira.config;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Locale;

public interface LocaleManager {
    Locale getLocaleFor(ApplicationUser user);
}
