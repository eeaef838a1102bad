// Stand-in of SAL's PluginSettingsFactory; the in-memory Jira (standin.InMemoryJira) implements it.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory {
    PluginSettings createGlobalSettings();
}
