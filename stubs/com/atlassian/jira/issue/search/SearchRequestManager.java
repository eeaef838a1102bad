// Stand-in of Jira's SearchRequestManager; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface SearchRequestManager {
    SearchRequest getSearchRequestById(Long id);

    Collection<SearchRequest> getAllOwnedSearchRequests(ApplicationUser user);
}
