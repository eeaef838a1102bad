// Stand-in of the Jira host that loads TaldaDex. It loads the in-memory Jira from its data file, lets Spring
// create the plug-in's @Named classes as Jira does, and serves, where taldadex.jira.url points, the plug-in's REST
// resources at the path of its descriptor's rest module, and beside them the host's own REST that the plug-in
// calls: Jira's versions and Zephyr's (ZAPI) cycles and executions. HTTP Basic sign-in picks the user by name;
// as a stand-in of Jira's sign-in it does not check the password.
package standin;

import TaldaDex.Global;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.collect.MapBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;

import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;

public class JiraHost {

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "stubs/jira-data.json");
        System.out.println("Jira stand-in with TaldaDex at " + Global.JIRA_URL);
    }

    public static InMemoryJira start(String dataFile) throws Exception {
        InMemoryJira jira = InMemoryJira.load(dataFile);
        ComponentAccessor.register(jira);
        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
        spring.getBeanFactory().registerSingleton("jira", jira);
        spring.scan("TaldaDex");
        spring.refresh();

        // No XSRF check runs in this host, so XsrfProtectionExcluded changes nothing; Jira's REST
        // module checks mutating form or plain-text requests for the X-Atlassian-Token: no-check
        // header unless a resource carries that mark.
        ResourceConfig plugin = new ResourceConfig().register((ContainerRequestFilter) request -> {
            String auth = request.getHeaderString("Authorization");
            ApplicationUser user = auth == null || !auth.startsWith("Basic ") ? null : jira.user(new String(
                    Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":")[0]);
            jira.signIn(user);
            if (user == null) {
                request.abortWith(Response.status(401).build());
            }
        });
        spring.getBeansWithAnnotation(Path.class).values().forEach(plugin::register);
        Element rest = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(JiraHost.class.getResourceAsStream("/atlassian-plugin.xml"))
                .getElementsByTagName("rest").item(0);

        URI base = URI.create(Global.JIRA_URL + "/rest");
        HttpServer server = JdkHttpServerFactory.createHttpServer(base,
                new ResourceConfig().register(new HostRest(jira)), false);
        server.createContext(base.getPath() + rest.getAttribute("path") + "/" + rest.getAttribute("version"),
                ContainerFactory.createContainer(JdkHttpHandlerContainer.class, plugin));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return jira;
    }

    @Path("/")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public static class HostRest {
        private final InMemoryJira jira;
        private int lastId = 0;

        HostRest(InMemoryJira jira) {
            this.jira = jira;
        }

        @POST
        @Path("api/2/version")
        public synchronized Map<String, Object> createVersion(Map<String, Object> version) {
            // Any body is accepted and the answer is 200 with only the new id; Jira's version
            // endpoint requires a name and project and answers 201 with the whole created version.
            return add(jira.versions, version);
        }

        @POST
        @Path("zapi/latest/cycle")
        public synchronized Map<String, Object> createCycle(Map<String, Object> cycle) {
            return add(jira.cycles, cycle);
        }

        // one UNEXECUTED execution for each issue that the cycle does not hold yet
        @POST
        @Path("zapi/latest/execution/addTestsToCycle")
        public synchronized Response addTestsToCycle(Map<String, Object> request) {
            Object cycleId = request.get("cycleId");
            if (jira.cycles.stream().noneMatch(cycle -> cycle.get("id").equals(cycleId))) {
                return Response.status(404).entity(MapBuilder.build("error", "No cycle " + cycleId)).build();
            }
            for (Object issueKey : (List<?>) request.remove("issues")) {
                Issue issue = jira.issue(issueKey);
                if (issue != null && jira.executions.stream().noneMatch(execution ->
                        execution.get("cycleId").equals(cycleId) && execution.get("issueKey").equals(issueKey))) {
                    Map<String, Object> execution = new HashMap<>(request);
                    execution.put("issueKey", issueKey);
                    execution.put("status", "UNEXECUTED");
                    execution.put("components", issue.components);
                    add(jira.executions, execution);
                }
            }
            return Response.ok(MapBuilder.build("cycleId", cycleId)).build();
        }

        // the executions that match the given ids, 50 from offset
        @GET
        @Path("zapi/latest/execution")
        public synchronized List<Map<String, Object>> findExecutions(@QueryParam("projectId") String projectId,
                                                                     @QueryParam("versionId") String versionId,
                                                                     @QueryParam("cycleId") String cycleId,
                                                                     @QueryParam("offset") int offset) {
            List<Map<String, Object>> found = jira.executions.stream().filter(execution ->
                    matches(execution, "projectId", projectId) && matches(execution, "versionId", versionId)
                            && matches(execution, "cycleId", cycleId)).collect(Collectors.toList());
            return found.subList(Math.min(offset, found.size()), Math.min(offset + 50, found.size()));
        }

        // what a tester does in Zephyr
        @PUT
        @Path("zapi/latest/execution/{id}/execute")
        public synchronized Response execute(@PathParam("id") String id, Map<String, Object> request) {
            for (Map<String, Object> execution : jira.executions) {
                if (execution.get("id").equals(id)) {
                    execution.put("status", request.get("status"));
                    return Response.ok(execution).build();
                }
            }
            return Response.status(404).build();
        }

        private Map<String, Object> add(List<Map<String, Object>> items, Map<String, Object> item) {
            item.put("id", String.valueOf(++lastId));
            items.add(item);
            return MapBuilder.build("id", item.get("id"));
        }

        private static boolean matches(Map<String, Object> execution, String key, String value) {
            return value == null || value.isEmpty() || value.equals(String.valueOf(execution.get(key)));
        }
    }
}
