/*
 * One feature chosen in the job form, named by a string that carries a NotBlank constraint.
 */
package TaldaDex.models;

import javax.validation.constraints.NotBlank;

public class FormFeature {
    @NotBlank(message = "Feature name cannot be empty")
    private String name;

    public String getName() {
        return name;
    }
}
