// Stand-in of Jira's SearchService; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

public interface SearchService {
    ParseResult parseQuery(ApplicationUser user, String jql);

    SearchResults<Issue> search(ApplicationUser user, Query query, PagerFilter pager) throws SearchException;

    long searchCount(ApplicationUser user, Query query) throws SearchException;

    class ParseResult {
        private final Query query;

        public ParseResult(Query query) {
            this.query = query;
        }

        public Query getQuery() {
            return query;
        }

        /**
         * Valid here whenever a query exists; Jira judges validity by the result's error messages
         * instead.
         */
        public boolean isValid() {
            return query != null;
        }
    }
}
