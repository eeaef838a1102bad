// Stand-in of Jira's CustomFieldManager; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

public interface CustomFieldManager {
    CustomField getCustomFieldObject(Long id);
}
