/*
 * One static chart category in a waterfall request: a non-blank name and a filter id of at least
 * 1. A null filterId still passes, because @Min treats null as valid.
 */
package TaldaDex.models;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

public class StaticRequestCategory {
    @NotBlank
    private String name;
    @Min(1)
    private Long filterId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }
}
