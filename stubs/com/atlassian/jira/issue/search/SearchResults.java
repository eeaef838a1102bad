// Stand-in of Jira's SearchResults: the issues that the stand-in's search found.
package com.atlassian.jira.issue.search;

import java.util.List;

public class SearchResults<T> {
    private final List<T> results;

    public SearchResults(List<T> results) {
        this.results = results;
    }

    public List<T> getResults() {
        return results;
    }
}
