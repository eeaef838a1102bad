/*
 * Exercises the scheduling REST endpoints end to end: preparing a job from a form, scheduling it
 * into a version with cycles and executions, reading progress and healing. All tests share one
 * host and one stored job for project TD, so several tests write or clear that job through JOB_KEY
 * first, keeping earlier state from leaking in. Stored jobs are read back through teapot2 and
 * created executions through the JIRA component's lists, then flattened by byFamily into sorted
 * maps, so a whole structure compares as a single string.
 */
package TaldaDex.rest;

import TaldaDex.Global;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mashape.unirest.http.Unirest;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static TaldaDex.rest.TestHost.FORM;
import static TaldaDex.rest.TestHost.JIRA;
import static TaldaDex.rest.TestHost.JSON;
import static TaldaDex.rest.TestHost.get;
import static TaldaDex.rest.TestHost.post;
import static TaldaDex.rest.TestHost.scheduleJob;
import static TaldaDex.rest.TestHost.storedJob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SchedulingRESTTest {
    /**
     * Key under which the TD job is stored in JIRA; tests write it directly to set up a job or
     * clear it.
     */
    private static final String JOB_KEY = "TaldaDex.scheduling-jobs.TD";

    @Test
    void theStartedHostServesTheDiagnosticsToAdminsOnly() throws Exception {
        // teapot needs no project, while teapot2 takes a projectKey and shows the stored job; both
        // are refused to non-admins.
        assertEquals(200, get("/teapot", "admin").getStatus());
        assertEquals(403, get("/teapot", "tester").getStatus());
        assertEquals(200, get("/teapot2?projectKey=TD", "admin").getStatus());
        assertEquals(403, get("/teapot2?projectKey=TD", "lead").getStatus());
    }

    @Test
    void prepareStoresOneFamilyPerFeatureWithOneCollectionPerAssignment() throws Exception {
        // prep-cycles replies with the text true on success and stores the prepared job under
        // JOB_KEY.
        assertEquals("true", post("/prep-cycles", "lead", JSON, FORM).getBody());
        JsonObject job = storedJob();
        // The release name joins software version and cycle number: 2.1 and 3 give 2.1 - 3.
        assertEquals("2.1 - 3", job.get("releaseName").getAsString());
        // One family per chosen feature and one collection per assignment, including an Automated
        // collection; the key order comes from byFamily's TreeMaps, not from the server.
        assertEquals("{Login={Alice=[\"TD-1\"], Automated=[\"TD-2\"], Bob=[\"TD-3\"]}, "
                + "Payments={Alice=[\"TD-4\"], Automated=[\"TD-5\"]}}", families(job).toString());
    }

    @Test
    void preparePutsIssuesWithOtherComponentsOrNoAssignmentInTheChosenFamilies() throws Exception {
        // With Desktop as the only asset other issues match: an issue without an assignment lands
        // in a collection with an empty name, and a feature with no matching issue stays as an
        // empty family.
        String form = FORM.replace("\"Web\",\"Mobile\"", "\"Desktop\"");
        assertEquals("true", post("/prep-cycles", "lead", JSON, form).getBody());
        assertEquals("{Login={=[\"TD-8\"], Alice=[\"TD-7\"]}, Payments={}}", families(storedJob()).toString());
    }

    @Test
    void prepareNarrowsTheSearchByVLinesWhenGiven() throws Exception {
        // Inserts a vLines list before the form's closing brace, which adds the vLines clause and
        // drops the issues that do not match V1.
        String form = FORM.substring(0, FORM.length() - 1) + ",\"vLines\":[\"V1\"]}";
        assertEquals("true", post("/prep-cycles", "padmin", JSON, form).getBody());
        assertEquals("{Login={Alice=[\"TD-1\"], Bob=[\"TD-3\"]}, Payments={Automated=[\"TD-5\"]}}",
                families(storedJob()).toString());
    }

    @Test
    void prepareRefusesBadFormsOtherUsersOtherProjectsAndEmptySearches() throws Exception {
        // A blank cycle number is answered with a map from field name to message.
        assertEquals("{\"cycleNr\":\"Cycle number cannot be empty\"}",
                post("/prep-cycles", "lead", JSON, FORM.replace("\"3\"", "\"\"")).getBody());
        // tester may not prepare, a project key other than TD is refused for lead, and assets that
        // match no issue give 404.
        assertEquals(403, post("/prep-cycles", "tester", JSON, FORM).getStatus());
        assertEquals(403, post("/prep-cycles", "lead", JSON, FORM.replace("TD", "OPS")).getStatus());
        assertEquals(404, post("/prep-cycles", "lead", JSON, FORM.replace("Web", "TV").replace("Mobile", "Radio"))
                .getStatus());
    }

    @Test
    void prepareAndScheduleWaitWhileAnotherJobInitialises() throws Exception {
        // A stored job that is started and still initialising must block both endpoints: prepare
        // with 409 and schedule with 400.
        JIRA.put(JOB_KEY, "{\"projectKey\":\"TD\",\"started\":true,\"beingInitialised\":true,\"testFamilies\":[]}");
        try {
            assertEquals(409, post("/prep-cycles", "lead", JSON, FORM).getStatus());
            assertEquals(400, post("/schedule", "lead", "text/plain", "TD").getStatus());
        } finally {
            // Cleared in finally, so a failed assertion does not leave the blocking job behind for
            // later tests.
            JIRA.put(JOB_KEY, null);
        }
    }

    @Test
    void scheduleCreatesTheVersionACyclePerFamilyAndAssignedExecutions() throws Exception {
        JsonObject job = scheduleJob();
        String releaseId = job.get("releaseId").getAsString();
        // The key TD resolves to project id 10000, the id listed in Global.VALID_PROJECTS.
        assertEquals(10000, job.get("projectId").getAsLong());
        // The created version must carry the release name and the id that the job stores as
        // releaseId.
        assertTrue(JIRA.versions.stream().anyMatch(version ->
                version.get("id").equals(releaseId) && version.get("name").equals("2.1 - 3")));
        // The TreeMap sorts by issue key, so the whole result compares as one string.
        Map<String, String> executions = new TreeMap<>();
        for (JsonElement family : job.getAsJsonArray("testFamilies")) {
            String cycleId = family.getAsJsonObject().get("id").getAsString();
            String name = family.getAsJsonObject().get("name").getAsString();
            // Only executions in this job's cycles are collected, so those left by earlier tests'
            // versions are ignored.
            JIRA.executions.stream().filter(execution -> execution.get("cycleId").equals(cycleId)).forEach(execution ->
                    executions.put((String) execution.get("issueKey"),
                            name + " " + execution.get("assignee") + " " + execution.get("status")));
        }
        // Each issue appears once, in its family's cycle, assigned to its collection's name and
        // not yet executed.
        assertEquals("{TD-1=Login Alice UNEXECUTED, TD-2=Login Automated UNEXECUTED, TD-3=Login Bob UNEXECUTED, "
                + "TD-4=Payments Alice UNEXECUTED, TD-5=Payments Automated UNEXECUTED}", executions.toString());
    }

    @Test
    void progressCountsTheExecutionsThatTestersCompleted() throws Exception {
        JsonObject job = scheduleJob();
        // Right after scheduling, every collection shows completed/total as 0/1.
        assertEquals("{Login={Alice=0/1, Automated=0/1, Bob=0/1}, Payments={Alice=0/1, Automated=0/1}}",
                progress());
        String releaseId = job.get("releaseId").getAsString();
        // JIRA.executions holds the executions of every test, so the lookup is narrowed to this
        // job's version.
        Object executionId = JIRA.executions.stream().filter(execution -> execution.get("versionId").equals(releaseId)
                && execution.get("issueKey").equals("TD-1")).findFirst().get().get("id");
        // Marking that one execution PASS through the ZAPI execute call must raise only its own
        // collection to 1/1.
        assertEquals(200, Unirest.put(Global.JIRA_URL + "/rest/zapi/latest/execution/" + executionId
                + "/execute").header("Content-Type", JSON).body("{\"status\":\"PASS\"}").asString().getStatus());
        assertEquals("{Login={Alice=1/1, Automated=0/1, Bob=0/1}, Payments={Alice=0/1, Automated=0/1}}",
                progress());

        JIRA.put(JOB_KEY, null);
        // Without a stored job the progress endpoint answers 404.
        assertEquals(404, get("/scheduling-progress?projectKey=TD", "lead").getStatus());
    }

    @Test
    void healAddsTheMissingCycleAndExecutionsAndNothingTwice() throws Exception {
        JIRA.put(JOB_KEY, null);
        // With no stored job heal answers 404; a prepared but unscheduled job is refused with 400.
        assertEquals(404, post("/heal-job", "lead", "text/plain", "TD").getStatus());
        assertEquals("true", post("/prep-cycles", "lead", JSON, FORM).getBody());
        assertEquals(400, post("/heal-job", "lead", "text/plain", "TD").getStatus());

        // Schedules, then drops the Payments family's cycle id in a copy of the job, so heal must
        // create a new cycle for that family.
        JsonObject job = scheduleJob();
        String releaseId = job.get("releaseId").getAsString();
        for (JsonElement family : job.getAsJsonArray("testFamilies")) {
            if (family.getAsJsonObject().get("name").getAsString().equals("Payments")) {
                family.getAsJsonObject().remove("id");
            }
        }
        // Writes the altered job back under the job key, where heal will read it.
        JIRA.put(JOB_KEY, job.toString());
        // The first round removes one Login execution; heal adds it again and gives Payments a
        // second cycle holding its two issues again. The stored job then has the new cycle id, so
        // the second round only restores the next removed execution, and Payments stays doubled
        // rather than tripled.
        for (String removed : new String[]{"TD-1", "TD-2"}) {
            JIRA.executions.removeIf(execution -> execution.get("versionId").equals(releaseId)
                    && execution.get("issueKey").equals(removed));
            assertEquals("true", post("/heal-job", "lead", "text/plain", "TD").getBody());
            // the old cycle of Payments stays in Zephyr beside the new one
            String healed = "[TD-1, TD-2, TD-3, TD-4, TD-4, TD-5, TD-5]";
            // The reply to heal can come before the executions exist, so this polls in 100 ms
            // steps, up to about ten seconds, until the expected list appears.
            for (int i = 0; i < 100 && !executionsOf(releaseId).equals(healed); i++) {
                Thread.sleep(100);
            }
            // The extra wait gives a late duplicate time to show up, so a doubled execution still
            // fails the final check.
            Thread.sleep(300);
            assertEquals(healed, executionsOf(releaseId));
        }
    }

    /**
     * Sorted issue keys of every execution in the version, duplicates kept, so a doubled execution
     * shows in the string.
     */
    private static String executionsOf(String releaseId) {
        return JIRA.executions.stream().filter(execution -> execution.get("versionId").equals(releaseId))
                .map(execution -> (String) execution.get("issueKey")).sorted()
                .collect(Collectors.toList()).toString();
    }

    /**
     * Renders progress as family, then collection, then completed/total.
     */
    private static String progress() throws Exception {
        JsonObject progress = JsonParser.parseString(get("/scheduling-progress?projectKey=TD", "lead").getBody())
                .getAsJsonObject();
        return byFamily(progress.getAsJsonArray("progress"),
                counts -> counts.get("completedExecCount") + "/" + counts.get("totalExecCount")).toString();
    }

    /**
     * Renders each collection by the JSON text of its issue key array.
     */
    private static Map<String, Map<String, String>> families(JsonObject job) {
        return byFamily(job.getAsJsonArray("testFamilies"), collection -> collection.get("issueKeys").toString());
    }

    // family name -> collection name -> what the collection shows
    private static Map<String, Map<String, String>> byFamily(JsonArray families, Function<JsonObject, String> shown) {
        Map<String, Map<String, String>> byFamily = new TreeMap<>();
        for (JsonElement family : families) {
            // computeIfAbsent merges families of the same name into one map, and the TreeMaps make
            // the order independent of the server's.
            Map<String, String> collections = byFamily.computeIfAbsent(
                    family.getAsJsonObject().get("name").getAsString(), name -> new TreeMap<>());
            for (JsonElement collection : family.getAsJsonObject().getAsJsonArray("testCollections")) {
                collections.put(collection.getAsJsonObject().get("name").getAsString(),
                        shown.apply(collection.getAsJsonObject()));
            }
        }
        return byFamily;
    }
}
