/*
 * Exercises the gadget REST endpoints over HTTP against the host that TestHost starts, using the
 * saved filters and users set up there. It checks waterfall grouping for each of the three date
 * grouping formats, the error replies for bad date fields and bad request shapes, error logging
 * read through the teapot endpoint, paging of a version's executions, and the list of filters a
 * user owns.
 */
package TaldaDex.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mashape.unirest.http.HttpResponse;

import org.junit.jupiter.api.Test;

import static TaldaDex.rest.TestHost.JSON;
import static TaldaDex.rest.TestHost.get;
import static TaldaDex.rest.TestHost.post;
import static TaldaDex.rest.TestHost.scheduleJob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GadgetRESTTest {
    // Login tests by their creation, payment tests by the custom date field "Approved"
    private static final String WATERFALL = "{\"dateGroupingFormat\":%d,\"waterfallCategories\":["
            + "{\"name\":\"Login\",\"strFieldId\":\"created\",\"filterId\":10100},"
            + "{\"name\":\"Payments\",\"strFieldId\":\"customfield_11300\",\"fieldIsCustom\":true,\"filterId\":10101}],"
            + "\"staticCategories\":[{\"name\":\"All\",\"filterId\":10102}]}";

    @Test
    void waterfallCountsIssuesByDayWeekAndMonthInDateOrder() throws Exception {
        // One row per format, 1 to 3: the dateOrder JSON, then the first and second category as
        // date=count pairs. Every row sums to five issues in the first category and two in the
        // second, and in format 2 the two categories share one week, so the order lists four weeks
        // rather than five.
        String[][] expected = {
                {"[\"05 Oct 2026\",\"02 Nov 2026\",\"03 Nov 2026\",\"08 Nov 2026\",\"09 Nov 2026\",\"16 Nov 2026\"]",
                        "05 Oct 2026=2 02 Nov 2026=1 08 Nov 2026=1 09 Nov 2026=1", "03 Nov 2026=1 16 Nov 2026=1"},
                {"[\"05 Oct - 11 Oct\",\"02 Nov - 08 Nov\",\"09 Nov - 15 Nov\",\"16 Nov - 22 Nov\"]",
                        "05 Oct - 11 Oct=2 02 Nov - 08 Nov=2 09 Nov - 15 Nov=1", "02 Nov - 08 Nov=1 16 Nov - 22 Nov=1"},
                {"[\"Oct 2026\",\"Nov 2026\"]", "Oct 2026=2 Nov 2026=3", "Nov 2026=2"}};
        // Format 1 groups by day, 2 by week and 3 by month, as the expected rows show.
        for (int format = 1; format <= 3; format++) {
            HttpResponse<String> response = post("/gadgets/waterfall", "admin", JSON, String.format(WATERFALL, format));
            JsonObject waterfall = JsonParser.parseString(response.getBody()).getAsJsonObject();
            assertEquals(expected[format - 1][0], waterfall.get("dateOrder").toString());
            JsonArray categories = waterfall.getAsJsonArray("waterfallCategories");
            for (int category = 0; category < 2; category++) {
                StringBuilder items = new StringBuilder();
                for (JsonElement item : categories.get(category).getAsJsonObject().getAsJsonArray("entryItems")) {
                    items.append(" ").append(item.getAsJsonObject().get("date").getAsString()).append("=")
                            .append(item.getAsJsonObject().get("count").getAsInt());
                }
                assertEquals(expected[format - 1][category + 1], items.toString().trim());
                // rawItems must not appear in the reply; only the converted entryItems are sent.
                assertFalse(categories.get(category).getAsJsonObject().has("rawItems"));
            }
            // The static category counts all eight matches of its filter, the same for every
            // format.
            assertEquals("[{\"name\":\"All\",\"count\":8}]", waterfall.get("staticCategories").toString());
        }
        // padmin's locale starts weeks on Monday, admin's on Sunday (TD-8 was created on a Sunday)
        assertEquals(expected[1][0], JsonParser.parseString(post("/gadgets/waterfall", "padmin", JSON,
                String.format(WATERFALL, 2)).getBody()).getAsJsonObject().get("dateOrder").toString());
    }

    @Test
    void waterfallAnswers400ForBadDateFieldsAndInvalidRequests() throws Exception {
        String request = String.format(WATERFALL, 1);
        // An unknown custom field id is answered with a plain message naming that field.
        assertEquals("customfield_99 is not recognised Date Field",
                post("/gadgets/waterfall", "admin", JSON, request.replace("customfield_11300", "customfield_99")).getBody());
        // Pointing the second category at the broader filter reaches an issue whose date field
        // cannot be read; the reply is 400 and its body names that issue.
        HttpResponse<String> noValue = post("/gadgets/waterfall", "admin", JSON, request.replace("10101", "10102"));
        assertEquals(400, noValue.getStatus());
        assertTrue(noValue.getBody().startsWith("Failed to read your specified Date Field value from issue: TD-6"));
        // Format 0 lies outside 1 to 3 and is refused with 400.
        assertEquals(400, post("/gadgets/waterfall", "admin", JSON, String.format(WATERFALL, 0)).getStatus());
    }

    @Test
    void waterfallErrorsAreLoggedForTheGadgetTeapotThatAdminsAloneRead() throws Exception {
        // The teapot log is forbidden to tester and readable by admin.
        assertEquals(403, get("/gadgets/teapot", "tester").getStatus());
        // The size is read before the failing call, because the tests share one host and earlier
        // ones may already have logged entries.
        int logged = JsonParser.parseString(get("/gadgets/teapot", "admin").getBody()).getAsJsonArray().size();
        // Filter id 404 makes the waterfall fail with 500, and the log must then hold exactly two
        // more entries.
        assertEquals(500, post("/gadgets/waterfall", "admin", JSON, String.format(WATERFALL, 1)
                .replace("10101", "404")).getStatus());
        assertEquals(logged + 2, JsonParser.parseString(get("/gadgets/teapot", "admin").getBody())
                .getAsJsonArray().size());
    }

    @Test
    void searchExecutionsPagesThroughTheExecutionsOfAVersion() throws Exception {
        // scheduleJob prepares and starts the standard form's job, so the version holds one
        // execution per scheduled issue, five in all.
        String releaseId = scheduleJob().get("releaseId").getAsString();
        String path = "/gadgets/search-executions?projectId=10000&releaseId=" + releaseId + "&offset=";
        JsonArray executions = JsonParser.parseString(get(path + 0, "tester").getBody()).getAsJsonArray();
        // All five fit in the page read from offset 0.
        assertEquals(5, executions.size());
        assertEquals("{\"assignee\":\"Alice\",\"status\":\"UNEXECUTED\",\"components\":[{\"name\":\"Payments\"}]}",
                executions.get(0).toString());
        // Offset 3 starts at the fourth execution, so this holds only if the order is the same
        // across calls.
        assertEquals(executions.get(3), JsonParser.parseString(get(path + 3, "tester").getBody())
                .getAsJsonArray().get(0));
    }

    @Test
    void findUserFiltersListsTheFiltersTheUserOwns() throws Exception {
        // admin owns two filters and lead owns one; neither list shows the other user's filters,
        // and the ids come back as numbers.
        assertEquals("[{\"id\":10100,\"name\":\"Login tests\"},{\"id\":10101,\"name\":\"Payment tests\"}]",
                get("/gadgets/find-user-filters", "admin").getBody());
        assertEquals("[{\"id\":10102,\"name\":\"All TD tests\"}]", get("/gadgets/find-user-filters", "lead").getBody());
    }
}
