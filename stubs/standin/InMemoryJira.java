// Stand-in of Jira and its Zephyr add-on, for the stand-in host (JiraHost): the users, projects, custom fields,
// issues and filters of a JSON data file, a search that reads JQL clauses joined by AND (`field = value` and
// `field in (value, ...)` over project, component and custom fields by name), the plug-in settings, the signed-in
// user, and Zephyr's versions, cycles and executions, all in memory.
package standin;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchRequestManager;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class InMemoryJira implements ProjectManager, SearchService, PermissionManager, JiraAuthenticationContext,
        UserManager, LocaleManager, CustomFieldManager, FieldManager, SearchRequestManager, PluginSettingsFactory,
        PluginSettings {
    private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*(?:=|[iI][nN])\\s*(.+)");
    private static final Pattern VALUE = Pattern.compile("\"([^\"]*)\"|([^\\s,()\"]+)");

    public List<ApplicationUser> users;
    public List<Project> projects;
    public List<CustomField> customFields;
    public List<Issue> issues;
    public List<SearchRequest> filters;
    // Zephyr's data, which JiraHost's REST keeps
    public final transient List<Map<String, Object>> versions = new CopyOnWriteArrayList<>();
    public final transient List<Map<String, Object>> cycles = new CopyOnWriteArrayList<>();
    public final transient List<Map<String, Object>> executions = new CopyOnWriteArrayList<>();
    private final transient Map<String, Object> settings = new ConcurrentHashMap<>();
    private final transient ThreadLocal<ApplicationUser> signedIn = new ThreadLocal<>();

    public static InMemoryJira load(String dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile)) {
            return new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(reader, InMemoryJira.class);
        }
    }

    public ApplicationUser user(String key) {
        return users.stream().filter(user -> user.key.equals(key)).findFirst().orElse(null);
    }

    public Issue issue(Object key) {
        return issues.stream().filter(issue -> issue.key.equals(key)).findFirst().orElse(null);
    }

    public void signIn(ApplicationUser user) {
        signedIn.set(user);
    }

    @Override
    public ApplicationUser getLoggedInUser() {
        return signedIn.get();
    }

    @Override
    public String getRemoteUserKey() {
        return signedIn.get() == null ? null : signedIn.get().key;
    }

    @Override
    public boolean isAdmin(String userKey) {
        ApplicationUser user = user(userKey);
        return user != null && user.admin;
    }

    @Override
    public boolean hasPermission(String permission, Project project, ApplicationUser user) {
        // The permission argument is ignored: any permission is granted just when the user's key
        // is in the project's admins list, whereas Jira checks the permission asked for.
        return project.admins.contains(user.key);
    }

    @Override
    public Project getProjectByCurrentKey(String projectKey) {
        return projects.stream().filter(project -> project.key.equals(projectKey)).findFirst().orElse(null);
    }

    @Override
    public Locale getLocaleFor(ApplicationUser user) {
        return user.locale;
    }

    @Override
    public CustomField getCustomFieldObject(Long id) {
        return getCustomField("customfield_" + id);
    }

    @Override
    public CustomField getCustomField(String id) {
        return customFields.stream().filter(field -> field.id.equals(id)).findFirst().orElse(null);
    }

    @Override
    public SearchRequest getSearchRequestById(Long id) {
        return filters.stream().filter(filter -> filter.id.equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<SearchRequest> getAllOwnedSearchRequests(ApplicationUser user) {
        return filters.stream().filter(filter -> filter.owner.equals(user.key)).collect(Collectors.toList());
    }

    @Override
    public PluginSettings createGlobalSettings() {
        return this;
    }

    @Override
    public Object get(String key) {
        return settings.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        return value == null ? settings.remove(key) : settings.put(key, value);
    }

    @Override
    public ParseResult parseQuery(ApplicationUser user, String jql) {
        try {
            // Only the subset of JQL that matcher reads counts as valid here; Jira's parser
            // accepts the full JQL language.
            matcher(jql);
            return new ParseResult(new Query(jql));
        } catch (SearchException e) {
            return new ParseResult(null);
        }
    }

    @Override
    public SearchResults<Issue> search(ApplicationUser user, Query query, PagerFilter pager) throws SearchException {
        // The user and pager are ignored, so every matching issue comes back whatever the user may
        // browse; Jira filters by the user's permissions and pages the result.
        return new SearchResults<>(issues.stream().filter(matcher(query.getQueryString())).collect(Collectors.toList()));
    }

    @Override
    public long searchCount(ApplicationUser user, Query query) throws SearchException {
        return search(user, query, PagerFilter.getUnlimitedFilter()).getResults().size();
    }

    private Predicate<Issue> matcher(String jql) throws SearchException {
        Predicate<Issue> matcher = issue -> true;
        for (String clause : jql.trim().split("(?i)\\s+AND\\s+")) {
            Matcher parts = CLAUSE.matcher(clause);
            String field = parts.matches() ? parts.group(1) : "";
            CustomField custom = customFields.stream()
                    .filter(f -> f.name.equalsIgnoreCase(field)).findFirst().orElse(null);
            // Only = and in clauses on project, component or a custom field name are read; any
            // other field or operator throws here, where Jira would read it.
            if (custom == null && !field.matches("(?i)project|component")) {
                throw new SearchException("Cannot read the clause: " + clause);
            }
            List<String> wanted = new ArrayList<>();
            for (Matcher value = VALUE.matcher(parts.group(2)); value.find(); ) {
                wanted.add(value.group(1) != null ? value.group(1) : value.group(2));
            }
            matcher = matcher.and(issue -> values(issue, field, custom).stream()
                    .anyMatch(value -> wanted.stream().anyMatch(value::equalsIgnoreCase)));
        }
        return matcher;
    }

    private static List<String> values(Issue issue, String field, CustomField custom) {
        if (custom == null) {
            return field.equalsIgnoreCase("project") ? Collections.singletonList(issue.project)
                    : issue.components.stream().map(ProjectComponent::getName).collect(Collectors.toList());
        }
        Object value = issue.getCustomFieldValue(custom);
        return value instanceof List ? ((List<?>) value).stream().map(String::valueOf).collect(Collectors.toList())
                : value == null ? Collections.emptyList() : Collections.singletonList(value.toString());
    }
}
