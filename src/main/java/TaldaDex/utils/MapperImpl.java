/*
 * Groups issues into test families, one family per feature chosen in the form. Families are keyed
 * by lower-cased feature name. Each issue is added to every family whose name matches one of its
 * components, together with a group name and a second value read from two custom fields.
 */
package TaldaDex.utils;

import TaldaDex.api.Mapper;
import TaldaDex.models.FormFeature;
import TaldaDex.models.TestFamily;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class MapperImpl implements Mapper {

    @JiraImport
    private CustomFieldManager fieldMgr;

    @Inject
    MapperImpl(CustomFieldManager fieldMgr) {
        this.fieldMgr = fieldMgr;
    }

    @Override
    public ArrayList<TestFamily> mapIssuesOnTestFamiliesProd(List<Issue> issues, ArrayList<FormFeature> features) {

        // Features whose names match when case is ignored collapse into one family, and the later
        // feature's name is the one kept.
        HashMap<String, TestFamily> testCycles = instantiateTestFamilies(features);

        for (Issue issue : issues) {

            for (ProjectComponent component : issue.getComponents()) {
                String featureName = component.getName();
                // a component that is not among the chosen features has no family
                if (!testCycles.containsKey(featureName.toLowerCase())) {
                    continue;
                }
                // an issue with no test assignment goes to a collection with no name
                String groupName = Objects.toString(
                        issue.getCustomFieldValue(fieldMgr.getCustomFieldObject(11132L)), "[]");
                // Removes the first and last characters of the field text, so the "[]" default
                // becomes an empty group name.
                groupName = groupName.substring(1, groupName.length() - 1);
                // An issue with several matching components is added to each of those families.
                testCycles.get(featureName.toLowerCase()).addIssue(
                        issue.getKey(),
                        groupName,
                        Objects.toString(issue.getCustomFieldValue(fieldMgr.getCustomFieldObject(11124L)), ""));
            }
        }
        // Family order follows HashMap iteration, not the order of the features.
        return new ArrayList<>(testCycles.values());
    }


    private HashMap<String, TestFamily> instantiateTestFamilies(ArrayList<FormFeature> features) {
        HashMap<String, TestFamily> testCycles = new HashMap<>();
        for (FormFeature feature : features) {
            TestFamily testFamily = new TestFamily();
            String cycleName = feature.getName();
            testFamily.setName(cycleName);
            testCycles.put(cycleName.toLowerCase(), testFamily);
        }
        return testCycles;
    }
}
