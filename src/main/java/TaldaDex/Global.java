package TaldaDex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Global {
    // ids of the Jira projects the Scheduler serves
    public static final String[] VALID_PROJECTS = {"10000"};
    public static final String JIRA_URL = System.getProperty("taldadex.jira.url", "http://localhost:2990/jira");
    public static final List<String> errors = new CopyOnWriteArrayList<>();
}
