/*
 * Drives a scheduling job through Jira's REST API and the ZAPI endpoints. schedule marks the job
 * as started and initialising, stores it, creates the release version and then calls healJob,
 * which creates a cycle for each family that has none and adds each collection's issues with the
 * collection name as assignee; the job is stored again after each stage. getProgress pages through
 * each family's executions and counts, per collection, those assigned to its name that are no
 * longer UNEXECUTED. Set both services through the chained setters before calling schedule;
 * healJob needs only the storage service.
 */
package TaldaDex.utils;

import TaldaDex.Global;
import TaldaDex.api.SchedulingService;
import TaldaDex.exceptions.JiraRequestException;
import TaldaDex.models.ExcutionStatus;
import TaldaDex.models.SchedulingJob;
import TaldaDex.models.TestCollection;
import TaldaDex.models.TestCollectionProgress;
import TaldaDex.models.TestExecution;
import TaldaDex.models.TestFamily;
import TaldaDex.models.TestFamilyProgress;

import com.atlassian.jira.issue.Issue;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.BaseRequest;
import com.mashape.unirest.request.HttpRequestWithBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TestScheduler {
    private static final String ZAPI = Global.JIRA_URL + "/rest/zapi/latest";
    private SchedulingService<Issue> jiraService;
    private StorageService storageService;

    /**
     * Returns this, so both setters can be chained on a new instance.
     */
    public TestScheduler setJiraService(SchedulingService<Issue> jiraService) {
        this.jiraService = jiraService;
        return this;
    }

    public TestScheduler setStorageService(StorageService storageService) {
        this.storageService = storageService;
        return this;
    }

    public void schedule(SchedulingJob job) throws JiraRequestException {
        // Both flags go into the first store, before any remote call, so readers see the job as
        // initialising while the version and cycles are created.
        job.setStarted(true);
        job.setBeingInitialised(true);
        // The project id is resolved from the job's key before anything is stored, because every
        // later request sends it.
        job.setProjectId(jiraService.getProjectByKey(job.getProjectKey()).getId());
        storageService.storeJobAsync(job);
        try {
            // The version is named by the job's release name; its returned id becomes releaseId,
            // which each later cycle and execution request sends as versionId.
            JSONObject version = new JSONObject().put("name", job.getReleaseName()).put("projectId", job.getProjectId());
            job.setReleaseId(send(Unirest.post(Global.JIRA_URL + "/rest/api/2/version"), version).getString("id"));
            healJob(job);
        } finally {
            // Runs even when creating the version or healing fails, so a failed start still ends
            // with beingInitialised false in the store.
            job.setBeingInitialised(false);
            storageService.storeJobAsync(job);
        }
    }

    // creates the cycles that are missing and adds each collection's tests again; Zephyr skips those it holds
    public void healJob(SchedulingJob job) throws JiraRequestException {
        try {
            for (TestFamily family : job.getTestFamilies()) {
                // A family that already has an id keeps its cycle; only one without an id gets a
                // new cycle, whose id is written back before its tests are added.
                if (family.getId() == null) {
                    family.setId(send(Unirest.post(ZAPI + "/cycle"), ids(job).put("name", family.getName()))
                            .getString("id"));
                }
                for (TestCollection collection : family.getTestCollections()) {
                    // Every collection is sent again on each heal; the collection name is the
                    // assignee that getProgress later matches on.
                    send(Unirest.post(ZAPI + "/execution/addTestsToCycle"), ids(job)
                            .put("cycleId", family.getId())
                            .put("issues", collection.getIssueKeys())
                            .put("assignee", collection.getName()));
                }
            }
        } finally {
            // Stored in finally, so cycle ids created before a failure are kept and the next heal
            // does not create those cycles again.
            storageService.storeJobAsync(job);
        }
    }

    public ArrayList<TestFamilyProgress> getProgress(SchedulingJob job) throws JiraRequestException {
        ArrayList<TestFamilyProgress> progress = new ArrayList<>();
        for (TestFamily family : job.getTestFamilies()) {
            List<TestExecution> executions = new ArrayList<>();
            // pages of 50 until a page comes back short
            for (int offset = 0; family.getId() != null && executions.size() == offset; offset += 50) {
                executions.addAll(Arrays.asList(findExecutions(
                        String.valueOf(job.getProjectId()), job.getReleaseId(), family.getId(), offset)));
            }
            TestFamilyProgress familyProgress = new TestFamilyProgress(family.getName());
            for (TestCollection collection : family.getTestCollections()) {
                TestCollectionProgress collectionProgress = new TestCollectionProgress();
                collectionProgress.setName(collection.getName());
                // The total is the number of planned issue keys, not of executions found, so a
                // deleted execution still counts toward it.
                collectionProgress.setTotalExecCount(collection.getIssueKeys().size());
                // Counts executions whose assignee equals the collection name and whose status is
                // not UNEXECUTED; the name match keeps other collections of the same family out.
                collectionProgress.setCompletedExecCount((int) executions.stream()
                        .filter(execution -> collection.getName().equals(execution.getAssignee())
                                && execution.getStatus() != ExcutionStatus.UNEXECUTED)
                        .count());
                familyProgress.getTestCollections().add(collectionProgress);
            }
            progress.add(familyProgress);
        }
        return progress;
    }

    /**
     * Static, and also called by GadgetJiraService with a null cycle id; the body is read as an
     * array of TestExecution.
     */
    public static TestExecution[] findExecutions(String projectId, String versionId, String cycleId, int offset)
            throws JiraRequestException {
        return send(Unirest.get(ZAPI + "/execution")
                .queryString("projectId", projectId)
                .queryString("versionId", versionId)
                .queryString("cycleId", cycleId)
                .queryString("offset", offset), TestExecution[].class);
    }

    /**
     * Builds a fresh object on each call, so keys added for one request never reach another.
     */
    private static JSONObject ids(SchedulingJob job) {
        return new JSONObject().put("projectId", job.getProjectId()).put("versionId", job.getReleaseId());
    }

    /**
     * Sends the body as JSON text and returns the reply parsed as a JSON object, from which
     * callers read the new id.
     */
    private static JSONObject send(HttpRequestWithBody request, JSONObject body) throws JiraRequestException {
        return send(request.header("Content-Type", "application/json").body(body.toString()), JsonNode.class)
                .getObject();
    }

    /**
     * Any status outside 200 to 299 becomes a JiraRequestException with code and text (404 gives
     * 404 / 100 = 4, not 2), and transport errors are wrapped too, so callers handle one exception
     * type.
     */
    private static <T> T send(BaseRequest request, Class<T> type) throws JiraRequestException {
        try {
            HttpResponse<T> response = request.asObject(type);
            if (response.getStatus() / 100 != 2) {
                throw new JiraRequestException(response.getStatus() + " " + response.getStatusText());
            }
            return response.getBody();
        } catch (UnirestException e) {
            throw new JiraRequestException(e.getMessage());
        }
    }
}
