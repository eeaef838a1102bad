/*
 * Declares one operation that turns Jira issues plus the chosen form features into a list of test
 * families.
 */
package TaldaDex.api;

import TaldaDex.models.FormFeature;
import TaldaDex.models.TestFamily;

import com.atlassian.jira.issue.Issue;

import java.util.ArrayList;
import java.util.List;

public interface Mapper {
    ArrayList<TestFamily> mapIssuesOnTestFamiliesProd(List<Issue> issues, ArrayList<FormFeature> features);
}
