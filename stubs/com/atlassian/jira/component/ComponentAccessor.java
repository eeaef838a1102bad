// Stand-in of Jira's ComponentAccessor: hands out the components that the stand-in host registers.
package com.atlassian.jira.component;

import com.atlassian.jira.security.JiraAuthenticationContext;

public class ComponentAccessor {
    private static Object components;

    public static void register(Object hostComponents) {
        components = hostComponents;
    }

    public static <T> T getComponent(Class<T> type) {
        return type.cast(components);
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext() {
        return getComponent(JiraAuthenticationContext.class);
    }
}
