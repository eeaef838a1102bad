// Stand-in of Jira's Query: the JQL text, which the stand-in's search reads.
package com.atlassian.query;

public class Query {
    private final String queryString;

    public Query(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return queryString;
    }
}
