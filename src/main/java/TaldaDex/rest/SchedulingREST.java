/*
 * Exposes REST endpoints that let an authorised user prepare, start, monitor and heal a
 * per-project scheduling job. prepJob validates the submitted form, runs a JQL search through the
 * scheduling service, groups the matching issues into test families with the mapper and stores
 * them as the project's job via StorageService. initiateJob and healJob then load that stored job
 * and hand it to the shared TestScheduler on a background thread. Each POST endpoint first passes
 * through userCanBeAuthorised. A stored job that is both started and being initialised blocks a
 * new preparation or start. Single-message errors are returned as JSON of the shape
 * {"errors":{"name":message}}.
 */
package TaldaDex.rest;

import TaldaDex.Global;
import TaldaDex.api.Mapper;
import TaldaDex.api.SchedulingService;
import TaldaDex.exceptions.JiraRequestException;
import TaldaDex.models.SchedulingJob;
import TaldaDex.models.SchedulingJobForm;
import TaldaDex.models.SchedulingJobProgress;
import TaldaDex.models.TestFamily;
import TaldaDex.utils.StorageService;
import TaldaDex.utils.TestScheduler;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mashape.unirest.http.ObjectMapper;
import com.mashape.unirest.http.Unirest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Named
@Path("/")
public class SchedulingREST {
    @JiraImport
    private final UserManager userManager;
    @ComponentImport
    private final PluginSettingsFactory pluginSettingsFactory;
    private final StorageService storageService;
    private final SchedulingService<Issue> schedulingService;
    private final Validator validator;
    /**
     * One scheduler instance serves all requests; it only receives its scheduling and storage
     * services in the constructor.
     */
    private final TestScheduler scheduler = new TestScheduler();
    private final Mapper mapper;
    private final Gson gson;

    static {
        // Configures the process-wide Unirest client once, when the class loads: at most 1000
        // connections in total and 1000 per route, and a Gson mapper for request and response
        // bodies.
        Unirest.setConcurrency(1000, 1000);

        Unirest.setObjectMapper(new ObjectMapper() {
            private Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            @Override
            public <T> T readValue(String value, Class<T> valueType) {
                return gson.fromJson(value, valueType);
            }

            @Override
            public String writeValue(Object value) {
                return gson.toJson(value);
            }
        });
    }

    @Inject
    public SchedulingREST(UserManager userManager,
                          SchedulingService<Issue> schedulingService,
                          Mapper mapper,
                          StorageService storageService,
                          PluginSettingsFactory pluginSettingsFactory) {

        this.storageService = storageService;
        this.gson = new GsonBuilder().disableHtmlEscaping().create();
        this.userManager = userManager;
        this.schedulingService = schedulingService;
        // Builds its own Bean Validation validator from the default factory, used by validate() on
        // the submitted form.
        this.validator = Validation.buildDefaultValidatorFactory().getValidator();
        this.mapper = mapper;
        this.pluginSettingsFactory = pluginSettingsFactory;
        // The setters return the scheduler itself, which allows the chained calls.
        this.scheduler
                .setJiraService(schedulingService)
                .setStorageService(storageService);
    }

    /**
     * Diagnostic endpoint limited to system administrators; returns Global.errors serialised as
     * JSON.
     */
    @GET
    @Path("/teapot")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response teapot() {
        if (!userManager.isAdmin(userManager.getRemoteUserKey())) {
            return Response.status(403).build();
        }
        return Response.ok(gson.toJson(Global.errors)).build();
    }

    /**
     * Admin-only view of the raw stored job for a project; when nothing is stored the body is the
     * JSON literal null.
     */
    @GET
    @Path("/teapot2")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response teapot2(@QueryParam("projectKey") String projectKey) {
        if (!userManager.isAdmin(userManager.getRemoteUserKey())) {
            return Response.status(403).build();
        }
        return Response.ok(gson.toJson(storageService.getJobIfExists(projectKey))).build();
    }

    /**
     * Prepares but does not start a job. After the authorisation, conflict and form checks it
     * searches for matching issues, maps them into test families and stores them. Responds 403,
     * 409, 400 with a field-to-message map, 404 when the search is empty, or 500 on failure; the
     * body is true on success.
     */
    @POST
    @Path("/prep-cycles")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces(MediaType.APPLICATION_JSON)
    public Response prepJob(SchedulingJobForm conditions) {
        try {

            // A null body makes this throw, and the generic catch below turns that into a 500.
            if (!userCanBeAuthorised(conditions.getProjectKey())) {
                return Response
                        .status(403)
                        .entity(prepErrorJson("Only an administrator or the " +
                                " project lead can use the Scheduler"))
                        .build();
            }
            // check first if job is still under initialisation
            SchedulingJob job = storageService.getJobIfExists(conditions.getProjectKey());
            // Both flags must be set to block; a job that is only started or only initialising is
            // replaced by the new one.
            if (job != null && job.isBeingInitialised() && job.isStarted()) {
                return Response
                        .status(409)
                        .entity(prepErrorJson("Cannot start a new job while another one is being initialised"))
                        .build();
            }

            Map<String, String> errors = validate(conditions);
            if (!errors.isEmpty()) {
                return Response.status(400).entity(gson.toJson(errors)).build();
            }

            List<Issue> issues = schedulingService.executeJqlSearch(conditions);
            if (issues.isEmpty()) {
                return Response
                        .status(404)
                        .entity(prepErrorJson("No tests matched your criteria"))
                        .build();
            }
            ArrayList<TestFamily> testFamilies = mapper.mapIssuesOnTestFamiliesProd(issues, conditions.getFeatures());
            // Overwrites any job already stored under the same project key.
            storageService.createAndStoreJob(testFamilies, conditions);
            return Response.ok(gson.toJson(true)).build();
        } catch (JiraRequestException ex) {
            return Response
                    .status(500)
                    .entity(prepErrorJson("Zapi failed to process request: " + ex.getMessage()))
                    .build();
        } catch (Exception ex) {
            ex.printStackTrace();
            return Response
                    .status(500)
                    .entity(prepErrorJson("Unknown error occurred, contact support"))
                    .build();
        }
    }

    /**
     * Takes the project key as a plain-text body, loads its stored job and starts scheduling it.
     * Returns 404 if no job is stored and 400 while a run is initialising. Otherwise it returns
     * true before any scheduling work has run, so progress has to be polled through
     * /scheduling-progress.
     */
    @POST
    @Path("/schedule")
    @Consumes(MediaType.TEXT_PLAIN)
    @Produces({MediaType.APPLICATION_JSON})
    public Response initiateJob(String projectKey) {
        if (!userCanBeAuthorised(projectKey)) {
            return Response.status(403).build();
        }
        // check first if job is still under initialisation
        SchedulingJob job = storageService.getJobIfExists(projectKey);
        if (job == null) {
            return Response.status(404).entity(prepErrorJson("Job not found")).build();
        }
        if (job.isBeingInitialised() && job.isStarted()) {
            return Response
                    .status(400)
                    .entity(prepErrorJson("Cannot start a new job while another one is being initialised"))
                    .build();
        }
        // scheduling runs in the background; the response returns immediately
        CompletableFuture.runAsync(() -> {
            // Failures inside the background task are only printed; the client has already
            // received its 200 and is not told of them.
            try {
                scheduler.schedule(job);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return Response.ok(true).build();
    }


    /**
     * Reports the release name, the scheduler's progress and the two state flags of a project's
     * stored job. It returns 404 without a body when nothing is stored.
     */
    @GET
    @Path("/scheduling-progress")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response getJobProgress(@QueryParam("projectKey") String projectKey) {
        SchedulingJob job = storageService.getJobIfExists(projectKey);
        if (job == null) {
            return Response.status(404).build();
        }
        try {
            SchedulingJobProgress jobProgress = new SchedulingJobProgress();
            jobProgress.setReleaseName(job.getReleaseName());
            // getProgress can throw JiraRequestException, which is why the building of the
            // progress object sits inside the try.
            jobProgress.setProgress(scheduler.getProgress(job));
            jobProgress.setStarted(job.isStarted());
            jobProgress.setBeingInitialised(job.isBeingInitialised());

            return Response.status(200).entity(gson.toJson(jobProgress)).build();
        } catch (JiraRequestException ex) {
            return Response
                    .status(500)
                    .entity(prepErrorJson("Zapi failed to process request: " + ex.getMessage()))
                    .build();
        } catch (Exception ex) {
            return Response.status(500).entity(prepErrorJson(ex.getMessage())).build();
        }
    }

    /**
     * Runs the scheduler's heal step for a stored job in the background and returns true at once.
     * A job with project id 0 or no release id is refused with 400, which the message describes as
     * corrupt or not started.
     */
    @POST
    @Path("/heal-job")
    @Consumes(MediaType.TEXT_PLAIN)
    @Produces({MediaType.APPLICATION_JSON})
    public Response healJob(String projectKey) {
        if (!userCanBeAuthorised(projectKey)) {
            return Response.status(403).build();
        }
        SchedulingJob job = storageService.getJobIfExists(projectKey);
        if (job == null) {
            return Response.status(404).entity(prepErrorJson("Job not found")).build();
        }
        if (job.getProjectId() == 0 || job.getReleaseId() == null) {
            return Response.status(400).entity(prepErrorJson("Job is either corrupt or not started," +
                    " please, contact support or try new job")).build();
        }
        // healing runs in the background; the response returns immediately
        CompletableFuture.runAsync(() -> {
            try {
                scheduler.healJob(job);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return Response.ok(true).build();
    }

    /**
     * Turns Bean Validation violations into a map from property path to message, and an object
     * with no violations yields an empty map. If one property has two violations, only the one put
     * last, in the set's iteration order, is kept.
     */
    private <T> Map<String, String> validate(T object) {
        Map<String, String> errors = new HashMap<>();
        Set<ConstraintViolation<T>> violations = validator.validate(object);
        for (ConstraintViolation<T> violation : violations) {
            errors.put(violation.getPropertyPath().toString(), violation.getMessage());
        }
        return errors;
    }

    /**
     * Grants access only when the project exists, someone is logged in, the project's id is listed
     * in Global.VALID_PROJECTS, and the user is the project lead, a project administrator or a
     * system administrator. Example: the logged-in lead of a project whose id is not in the list
     * is still refused.
     */
    private boolean userCanBeAuthorised(String projectKey) {
        PermissionManager permissionManager = ComponentAccessor.getComponent(PermissionManager.class);
        JiraAuthenticationContext jiraAuthenticationContext = ComponentAccessor.getJiraAuthenticationContext();
        ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();

        // A missing project or a missing logged-in user ends the check before any permission
        // lookups.
        Project project = schedulingService.getProjectByKey(projectKey);
        if (project == null || user == null) {
            return false;
        }

        // The id is compared as text, so VALID_PROJECTS has to hold ids as decimal strings.
        boolean projectIsValid = Arrays.stream(Global.VALID_PROJECTS).anyMatch(project.getId().toString()::equals);
        boolean isLead = Objects.equals(project.getProjectLead().getKey(), Objects.requireNonNull(user.getKey()));
        boolean isProjectAdmin = permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project, user);
        // Unlike the checks above, this one uses the SAL UserManager's remote user key rather than
        // the Jira user object.
        boolean isSystemAdmin = userManager.isAdmin(userManager.getRemoteUserKey());

        return projectIsValid && (isLead || isSystemAdmin || isProjectAdmin);
    }


    /**
     * Wraps a message as {"errors":{"name":message}}, the shape that every single-message error
     * body here uses.
     */
    @SuppressWarnings("ConstantConditions")
    private String prepErrorJson(String message) {
        return gson.toJson(MapBuilder.build("errors", MapBuilder.build("name", message)));
    }
}
