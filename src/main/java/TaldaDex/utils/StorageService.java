/*
 * Keeps one scheduling job per project key as Gson JSON in Jira's global plugin settings, under
 * "TaldaDex.scheduling-jobs." followed by the key. Storing a job for a key replaces the previous
 * one, and each read returns a new object deserialised from that JSON.
 */
package TaldaDex.utils;

import TaldaDex.models.SchedulingJob;
import TaldaDex.models.SchedulingJobForm;
import TaldaDex.models.TestFamily;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class StorageService {
    @ComponentImport
    private final PluginSettingsFactory pluginSettingsFactory;

    private PluginSettings pluginSettings;
    private final Gson gson;

    @Inject
    public StorageService(PluginSettingsFactory pluginSettingsFactory) {
        this.pluginSettingsFactory = pluginSettingsFactory;
        // These are global settings, not per-project ones; the project key in each setting name
        // keeps the jobs apart.
        this.pluginSettings = pluginSettingsFactory.createGlobalSettings();
        this.gson = new GsonBuilder().create();
    }

    /**
     * Returns null both when nothing is stored, because get then yields null and toString throws,
     * and when the stored JSON cannot be parsed.
     */
    public SchedulingJob getJobIfExists(String projectKey) {
        try {
            String jobJson = pluginSettings.get("TaldaDex.scheduling-jobs." + projectKey).toString();
            return gson.fromJson(jobJson, SchedulingJob.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void createAndStoreJob(ArrayList<TestFamily> cycles, SchedulingJobForm conds) {
        SchedulingJob job = new SchedulingJob()
                .setTestFamilies(cycles)
                .setProjectKey(conds.getProjectKey())
                .setReleaseName(conds.getSoftwareVer() + " - " + conds.getCycleNr());
        pluginSettings.put("TaldaDex.scheduling-jobs." + conds.getProjectKey(), gson.toJson(job));
    }

    /**
     * Writes the job on a background thread and returns at once; write failures are only printed.
     */
    void storeJobAsync(SchedulingJob job) {
        CompletableFuture.runAsync(() -> {
            try {
                pluginSettings.put("TaldaDex.scheduling-jobs." + job.getProjectKey(), gson.toJson(job));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


}
