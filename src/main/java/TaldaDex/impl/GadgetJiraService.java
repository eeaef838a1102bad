/*
 * Supplies the data behind the gadgets from saved Jira filters and the ZAPI execution list. For a
 * waterfall, each requested category's filter is run without paging, GadgetDataMapper turns its
 * issues into a millisecond map, and the categories are then converted to date labels under one
 * shared date order before being mapped into the response. Static charts only count each filter's
 * matches, owned filters are listed as id and name pairs, and the execution search is handed to
 * TestScheduler.
 */
package TaldaDex.impl;

import TaldaDex.exceptions.JiraRequestException;
import TaldaDex.models.StaticRequestCategory;
import TaldaDex.models.StaticResponseCategory;
import TaldaDex.models.TestExecution;
import TaldaDex.models.WaterfallRequest;
import TaldaDex.models.WaterfallRequestCategory;
import TaldaDex.models.WaterfallResponse;
import TaldaDex.models.WaterfallResponseCategory;
import TaldaDex.utils.GadgetDataMapper;
import TaldaDex.utils.TestScheduler;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class GadgetJiraService {
    @JiraImport
    private final SearchService searchService;
    @JiraImport
    private final SearchRequestManager searchRequestManager;
    private final GadgetDataMapper dataMapper;

    @Inject
    public GadgetJiraService(SearchService searchService,
                             SearchRequestManager searchRequestManager,
                             GadgetDataMapper dataMapper) {
        this.searchService = searchService;
        this.searchRequestManager = searchRequestManager;
        this.dataMapper = dataMapper;
    }

    /**
     * Categories keep their request order; a failing filter search or mapper call aborts the whole
     * response.
     */
    public WaterfallResponse processWaterfallData(WaterfallRequest params, ApplicationUser user) throws Exception {
        ArrayList<WaterfallResponseCategory> categories = new ArrayList<>();
        for (WaterfallRequestCategory requestCategory : params.getWaterfallCategories()) {
            WaterfallResponseCategory category = new WaterfallResponseCategory();
            category.setName(requestCategory.getName());
            category.setRawItems(dataMapper.createMillisMap(
                    filterIssues(requestCategory.getFilterId(), user), requestCategory));
            categories.add(category);
        }
        // Called once on the categories and once on their merged millis; only the first map of the
        // second call is kept, as one order for the dates of all categories, so a week that both
        // categories share appears in it once.
        dataMapper.convertToDateMap(categories, params.getUserLocale(), params.getDateGroupingFormat());
        LinkedHashMap<String, Integer> dateOrder = dataMapper.convertToDateMap(dataMapper.mergeMillis(categories),
                params.getUserLocale(), params.getDateGroupingFormat()).get(0);
        return dataMapper.convertAndMapWaterfallData(categories, dateOrder);
    }

    /**
     * Counts each filter's matches instead of loading them, in request order; one SearchException
     * aborts the whole list.
     */
    public ArrayList<StaticResponseCategory> processStaticChartData(ArrayList<StaticRequestCategory> categories,
                                                                    ApplicationUser user) throws SearchException {
        ArrayList<StaticResponseCategory> response = new ArrayList<>();
        for (StaticRequestCategory category : categories) {
            response.add(new StaticResponseCategory(category.getName(), searchService.searchCount(user,
                    searchRequestManager.getSearchRequestById(category.getFilterId()).getQuery())));
        }
        return response;
    }

    /**
     * Lists only filters the given user owns, each as a map with the keys id and name.
     */
    public List<Map<String, Object>> findOwnedFilters(ApplicationUser user) {
        return searchRequestManager.getAllOwnedSearchRequests(user).stream()
                .map(filter -> MapBuilder.<String, Object>build("id", filter.getId(), "name", filter.getName()))
                .collect(Collectors.toList());
    }

    /**
     * The cycle id is null, so the lookup is not narrowed to one cycle and returns the version's
     * executions from offset on.
     */
    public TestExecution[] searchExecutions(String projectId, String releaseId, int offset)
            throws JiraRequestException {
        return TestScheduler.findExecutions(projectId, releaseId, null, offset);
    }

    /**
     * Unlimited pager: every match of the saved filter is loaded at once, because the millisecond
     * map needs each issue.
     */
    private List<Issue> filterIssues(Long filterId, ApplicationUser user) throws SearchException {
        return searchService.search(user, searchRequestManager.getSearchRequestById(filterId).getQuery(),
                PagerFilter.getUnlimitedFilter()).getResults();
    }
}
