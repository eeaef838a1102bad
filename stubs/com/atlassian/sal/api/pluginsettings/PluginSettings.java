// Stand-in of SAL's PluginSettings; the in-memory Jira (standin.InMemoryJira) keeps them in memory.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings {
    Object get(String key);

    Object put(String key, Object value);
}
