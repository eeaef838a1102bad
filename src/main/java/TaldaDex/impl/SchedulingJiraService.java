/*
 * Finds the issues for a scheduling job by building a JQL query from the form and running it as
 * the logged-in user. The query always restricts project, components and Assets, and adds a vLines
 * clause only when the form lists some. The query is parsed before the search, so a malformed one
 * fails as JiraRequestException, and a failed search is rethrown as the same exception type.
 */
package TaldaDex.impl;

import TaldaDex.api.SchedulingService;
import TaldaDex.exceptions.JiraRequestException;
import TaldaDex.models.FormFeature;
import TaldaDex.models.SchedulingJobForm;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class SchedulingJiraService implements SchedulingService<Issue> {
    @JiraImport
    private final ProjectManager projectManager;
    @JiraImport
    private final SearchService searchService;

    @Inject
    public SchedulingJiraService(ProjectManager projectManager, SearchService searchService) {
        this.projectManager = projectManager;
        this.searchService = searchService;
    }

    @Override
    public Project getProjectByKey(String projectKey) {
        return projectManager.getProjectByCurrentKey(projectKey);
    }

    @Override
    public List<Issue> executeJqlSearch(SchedulingJobForm conditions) throws JiraRequestException {
        // For project TD, features Login and Payments and assets Web and Mobile this gives project
        // = "TD" AND component in ("Login", "Payments") AND Assets in ("Web", "Mobile").
        String jql = "project = \"" + conditions.getProjectKey() + "\""
                + " AND component in " + jqlList(conditions.getFeatures().stream().map(FormFeature::getName))
                + " AND Assets in " + jqlList(conditions.getAssets().stream());
        // A null or empty vLines list adds no clause, so issues are not filtered by vLines at all.
        if (conditions.getvLines() != null && !conditions.getvLines().isEmpty()) {
            jql += " AND vLines in " + jqlList(conditions.getvLines().stream());
        }
        // Parsing and searching run with the logged-in user's rights, so issues that user cannot
        // see are left out.
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        SearchService.ParseResult parseResult = searchService.parseQuery(user, jql);
        // The message holds the full query text, so the failing clause can be read from it.
        if (!parseResult.isValid()) {
            throw new JiraRequestException("Invalid search query: " + jql);
        }
        try {
            return searchService.search(user, parseResult.getQuery(), PagerFilter.getUnlimitedFilter()).getResults();
        } catch (SearchException e) {
            throw new JiraRequestException(e.getMessage());
        }
    }

    /**
     * Quotes each value and wraps the list in parentheses: Web and Mobile become ("Web",
     * "Mobile"), and an empty stream gives ().
     */
    private static String jqlList(Stream<String> values) {
        return values.map(value -> "\"" + value + "\"").collect(Collectors.joining(", ", "(", ")"));
    }
}
