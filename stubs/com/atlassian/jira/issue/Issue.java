// Stand-in of Jira's Issue, loaded from the stand-in's data file (stubs/jira-data.json).
package com.atlassian.jira.issue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.fields.CustomField;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Issue {
    public String key;
    public String project;
    public List<ProjectComponent> components;
    public Timestamp created;
    public Timestamp updated;
    public Timestamp dueDate;
    public Timestamp resolutionDate;
    // custom field values by field id; a date field's value is written yyyy-MM-dd
    public Map<String, Object> fields = new HashMap<>();

    public String getKey() {
        return key;
    }

    public Collection<ProjectComponent> getComponents() {
        return components;
    }

    public Object getCustomFieldValue(CustomField field) {
        Object value = fields.get(field.getId());
        // Only date values become Timestamps, at local midnight; others return as stored, unlike
        // Jira, which converts each by its field type.
        return value != null && "date".equals(field.type) ? Timestamp.valueOf(value + " 00:00:00") : value;
    }

    public Timestamp getCreated() {
        return created;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public Timestamp getDueDate() {
        return dueDate;
    }

    public Timestamp getResolutionDate() {
        return resolutionDate;
    }
}
