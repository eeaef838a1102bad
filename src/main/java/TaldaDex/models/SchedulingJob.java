/*
 * Holds the state of one scheduling job: the project key and id, the release name and id, the test
 * families to schedule, and two flags for whether the job is being initialised or has started. The
 * setters for project key, release name and test families return the instance so calls can be
 * chained. The other setters return nothing. No setter checks its input.
 */
package TaldaDex.models;

import java.util.ArrayList;

public class SchedulingJob {
    private String projectKey;
    private String releaseName;
    private String releaseId;
    private long projectId;

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    /**
     * Stays null until setTestFamilies is called. The getter returns this same list object, so a
     * caller's changes to it show up in the job.
     */
    private ArrayList<TestFamily> testFamilies;
    /**
     * Both flags start false. Nothing here ties them together, so callers must keep them
     * consistent themselves.
     */
    private boolean beingInitialised = false;
    private boolean started = false;

    public String getProjectKey() {
        return projectKey;
    }

    public SchedulingJob setProjectKey(String projectKey) {
        this.projectKey = projectKey;
        return this;
    }

    public String getReleaseName() {
        return releaseName;
    }

    public SchedulingJob setReleaseName(String releaseName) {
        this.releaseName = releaseName;
        return this;
    }

    public ArrayList<TestFamily> getTestFamilies() {
        return testFamilies;
    }

    public SchedulingJob setTestFamilies(ArrayList<TestFamily> testFamilies) {
        this.testFamilies = testFamilies;
        return  this;
    }

    public boolean isBeingInitialised() {
        return beingInitialised;
    }

    public void setBeingInitialised(boolean beingInitialised) {
        this.beingInitialised = beingInitialised;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
