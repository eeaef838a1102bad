/*
 * Serves JSON REST endpoints under /gadgets for dashboard gadgets: an admin-only dump of the
 * shared Global.errors list, a paged execution search, waterfall chart data, and the caller's own
 * filters. The search and waterfall handlers share one static counter that caps them at ten
 * concurrent requests and answers 503 beyond that. The filter lookup and the error dump are not
 * counted. Results from GadgetJiraService are converted to JSON with one Gson instance and wrapped
 * in a Response.
 */
package TaldaDex.rest;

import TaldaDex.Global;
import TaldaDex.exceptions.FormattingException;
import TaldaDex.exceptions.JiraRequestException;
import TaldaDex.impl.GadgetJiraService;
import TaldaDex.models.WaterfallRequest;
import TaldaDex.models.WaterfallResponse;

import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.atlassian.sal.api.user.UserManager;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Named
@Path("/gadgets")
public class GadgetREST {
    private GadgetJiraService jiraService;
    /**
     * Static, so the cap applies across every instance and both limited endpoints together. Each
     * admitted request must decrement the counter exactly once, which the finally blocks do.
     */
    private static final AtomicInteger serving = new AtomicInteger();
    private final Gson gson = new Gson();

    @JiraImport
    private final LocaleManager localeManager;
    @JiraImport
    private final UserManager userManager;

    @Inject
    public GadgetREST(GadgetJiraService jiraService, LocaleManager localeManager, UserManager userManager) {
        this.jiraService = jiraService;
        this.localeManager = localeManager;
        this.userManager = userManager;
    }

    @GET
    @Path("/teapot")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response teapot() {
        // Non-admins get 403. The list may hold exception messages and serialised stack traces
        // recorded by waterFallStructure.
        if (!userManager.isAdmin(userManager.getRemoteUserKey())) {
            return Response.status(403).build();
        }
        return Response.ok(gson.toJson(Global.errors)).build();
    }

    /**
     * projectId and releaseId are passed through as raw strings and may be null. A missing offset
     * arrives as 0, because JAX-RS gives absent primitive query parameters their default value.
     */
    @GET
    @Path("/search-executions")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response searchExecutions(@QueryParam("projectId") String projectId,
                                     @QueryParam("releaseId") String releaseId,
                                     @QueryParam("offset") int offset
    ) {
        // getAndIncrement returns the count as it was before this request. With nine requests
        // running it reads 9, so the request is admitted and the count becomes 10. With ten
        // running it reads 10, so the increment is undone at once and the caller gets 503.
        if (serving.getAndIncrement() >= 10) {
            serving.decrementAndGet();
            return Response.status(503).build();
        }

        try {
            return Response
                    .ok(gson.toJson(jiraService.searchExecutions(projectId, releaseId, offset)))
                    .build();
        }
        catch (JiraRequestException ex) {
            // A JiraRequestException's message goes back in the 500 body. Any other exception is
            // printed to standard error and hidden behind a generic message.
            return Response.status(500).entity("Zapi failed to process request: " + ex.getMessage()).build();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return Response.status(500).entity("Unknown error occurred, contact support").build();
        }
        finally {
            // Runs after the response or either error path, freeing this request's slot. A request
            // rejected above never enters the try, so it decrements only once.
            serving.decrementAndGet();
        }
    }

    @POST
    @Path("/waterfall")
    @XsrfProtectionExcluded
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response waterFallStructure(@Valid WaterfallRequest params) {
        if (serving.getAndIncrement() >= 10) {
            serving.decrementAndGet();
            return Response.status(503).build();
        }

        try {
            JiraAuthenticationContext authContext = ComponentAccessor.getJiraAuthenticationContext();
            ApplicationUser user = authContext.getLoggedInUser();
            // The locale is written into the request before processing, replacing anything bound
            // from the body. A null user from an anonymous call is passed to both calls as it is.
            params.setUserLocale(localeManager.getLocaleFor(user));
            WaterfallResponse response = jiraService.processWaterfallData(params, user);

            // Static categories are optional. When they are absent, the response goes out as
            // processWaterfallData returned it.
            if (params.getStaticCategories() != null) {
                response.setStaticCategories(jiraService.processStaticChartData(params.getStaticCategories(), user));
            }

            return Response.ok(gson.toJson(response)).build();
        }
        catch (FormattingException e) {
            // A FormattingException becomes a 400 carrying its message. Any other exception
            // appends its message and its JSON-serialised stack trace to Global.errors, readable
            // through /teapot, while the client gets only a generic 500.
            return Response.status(400).entity(e.getMessage()).build();
        }
        catch (Exception e) {
            Global.errors.add(e.getMessage());
            Global.errors.add(gson.toJson(e.getStackTrace()));
            return Response.status(500).entity("Unknown error happened").build();
        }
        finally {
            serving.decrementAndGet();
        }
    }

    @GET
    @Path("/find-user-filters")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @XsrfProtectionExcluded
    public Response findUserFilters() {
        // Not counted against the concurrency cap. getLoggedInUser returns null for an anonymous
        // caller, and that null is passed straight to findOwnedFilters.
        JiraAuthenticationContext authContext = ComponentAccessor.getJiraAuthenticationContext();
        ApplicationUser user = authContext.getLoggedInUser();
        return Response
                .ok(gson.toJson(jiraService.findOwnedFilters(user)))
                .build();
    }

}
