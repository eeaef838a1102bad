// Stand-in of Jira's SearchRequest (a saved filter), loaded from the stand-in's data file (stubs/jira-data.json).
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public class SearchRequest {
    public Long id;
    public String name;
    // key of the user that owns the filter
    public String owner;
    public String jql;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Query getQuery() {
        return new Query(jql);
    }
}
