/*
 * Starts the host once, on first initialisation of this class, and gives the tests helpers that
 * call the plug-in's REST API with basic auth, read the stored TD job and schedule the standard
 * form. JIRA is the component fetched after start, through which tests read and write stored data
 * and inspect versions and executions.
 */
package TaldaDex.rest;

import TaldaDex.Global;

import com.atlassian.jira.component.ComponentAccessor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;

import standin.InMemoryJira;
import standin.JiraHost;

import static org.junit.jupiter.api.Assertions.assertEquals;

// the stand-in host, started once as the README's start does, and calls to the plug-in as a signed-in user
class TestHost {
    static final String JSON = "application/json";
    /**
     * The standard form: project TD, two assets, two features, software version 2.1 and cycle 3;
     * tests build variants of it by string replacement.
     */
    static final String FORM = "{\"projectKey\":\"TD\",\"assets\":[\"Web\",\"Mobile\"],\"cycleNr\":\"3\","
            + "\"features\":[{\"name\":\"Login\"},{\"name\":\"Payments\"}],\"softwareVer\":\"2.1\"}";
    /**
     * Set during class initialisation, which a call to get or post triggers; JSON and FORM are
     * compile-time constants, so reading them alone does not start the host.
     */
    static final InMemoryJira JIRA = start();

    private static InMemoryJira start() {
        try {
            // A start failure becomes an IllegalStateException, which fails the class's
            // initialisation, so every test that uses the class errors.
            JiraHost.main(new String[0]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return ComponentAccessor.getComponent(InMemoryJira.class);
    }

    static HttpResponse<String> get(String path, String user) throws Exception {
        // Every user signs in with the same password, and paths are relative to the plug-in's REST
        // base.
        return Unirest.get(Global.JIRA_URL + "/rest/taldadex/1.0" + path).basicAuth(user, "secret").asString();
    }

    static HttpResponse<String> post(String path, String user, String type, String body) throws Exception {
        return Unirest.post(Global.JIRA_URL + "/rest/taldadex/1.0" + path).basicAuth(user, "secret")
                .header("Content-Type", type).body(body).asString();
    }

    static JsonObject storedJob() throws Exception {
        // Reads the TD job through teapot2 as admin, since the tests show non-admins are refused
        // there.
        return JsonParser.parseString(get("/teapot2?projectKey=TD", "admin").getBody()).getAsJsonObject();
    }

    // prepares the job of FORM, starts it and waits until it is stored as initialised
    static JsonObject scheduleJob() throws Exception {
        // Prepares and starts the standard form's job as lead; both calls must reply true.
        assertEquals("true", post("/prep-cycles", "lead", JSON, FORM).getBody());
        assertEquals("true", post("/schedule", "lead", "text/plain", "TD").getBody());
        // Polls up to 100 times at 100 ms, about ten seconds, because the job is stored
        // asynchronously and may still show an earlier state.
        for (int i = 0; i < 100; i++) {
            JsonObject job = storedJob();
            // Both flags are checked, because started is already true while the job initialises
            // and beingInitialised is false before scheduling begins.
            if (job.get("started").getAsBoolean() && !job.get("beingInitialised").getAsBoolean()) {
                return job;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the job was not initialised: " + storedJob());
    }
}
