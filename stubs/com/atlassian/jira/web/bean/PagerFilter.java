// Stand-in of Jira's PagerFilter: the stand-in's search always returns every match.
package com.atlassian.jira.web.bean;

public class PagerFilter {
    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter();
    }
}
