/*
 * A form bean for a scheduling request, checked with Bean Validation. The project key must be
 * present, the assets and features lists must be non-empty, and the cycle number and software
 * version must be present and non-empty. Each feature is validated in turn. vLines has no
 * constraint, so it may be null or empty. Each field has a plain getter and setter.
 */
package TaldaDex.models;

import java.util.ArrayList;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class SchedulingJobForm {
    @NotNull(message = "Project key value was corrupt")
    private String projectKey;
    @NotEmpty(message = "Please select at least one assets")
    private ArrayList<String> assets;
    @NotNull(message = "Cycle number value was corrupt")
    @NotEmpty(message = "Cycle number cannot be empty")
    private String cycleNr;
    @NotEmpty(message = "Please select at least one feature")
    @Valid
    private ArrayList<FormFeature> features;
    @NotNull(message = "Software version value was corrupt")
    @NotEmpty(message = "Software version cannot be empty")
    private String softwareVer;
    private ArrayList<String> vLines;

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public ArrayList<String> getAssets() {
        return assets;
    }

    public void setAssets(ArrayList<String> assets) {
        this.assets = assets;
    }

    public String getCycleNr() {
        return cycleNr;
    }

    public void setCycleNr(String cycleNr) {
        this.cycleNr = cycleNr;
    }

    public ArrayList<FormFeature> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<FormFeature> features) {
        this.features = features;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
    }

    public ArrayList<String> getvLines() {
        return vLines;
    }

    public void setvLines(ArrayList<String> vLines) {
        this.vLines = vLines;
    }
}
