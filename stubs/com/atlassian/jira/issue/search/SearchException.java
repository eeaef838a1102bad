// Stand-in of Jira's SearchException: a query that the stand-in's search cannot read.
package com.atlassian.jira.issue.search;

public class SearchException extends Exception {
    public SearchException(String message) {
        super(message);
    }
}
