/*
 * Declares the two Jira lookups scheduling needs: a search built from a job form, and a project
 * found by its key.
 */
package TaldaDex.api;

import TaldaDex.exceptions.JiraRequestException;
import TaldaDex.models.SchedulingJobForm;

import com.atlassian.jira.project.Project;

import java.util.List;

public interface SchedulingService<T> {
    List<T> executeJqlSearch(SchedulingJobForm conditions) throws JiraRequestException;

    Project getProjectByKey(String projectKey);
}
