/*
 * A progress snapshot of one scheduling job for reporting: the release name, the started and
 * being-initialised flags, and a list of TestFamilyProgress entries. The accessors do no checks,
 * and progress stays null until it is set.
 */
package TaldaDex.models;

import java.util.ArrayList;

public class SchedulingJobProgress {
    private String releaseName;
    /**
     * The fields carry an "is" prefix, but the accessors use the bean property names "started" and
     * "beingInitialised". Gson reads fields and so emits "isStarted", while getter-based
     * serializers emit "started".
     */
    private boolean isStarted;
    private boolean isBeingInitialised;

    public boolean isBeingInitialised() {
        return isBeingInitialised;
    }

    public void setBeingInitialised(boolean beingInitialised) {
        isBeingInitialised = beingInitialised;
    }

    private ArrayList<TestFamilyProgress> progress;

    public String getReleaseName() {
        return releaseName;
    }

    public void setReleaseName(String releaseName) {
        this.releaseName = releaseName;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    public ArrayList<TestFamilyProgress> getProgress() {
        return progress;
    }

    public void setProgress(ArrayList<TestFamilyProgress> progress) {
        this.progress = progress;
    }
}
