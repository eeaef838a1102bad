/*
 * One waterfall series to chart: a non-empty name, a non-empty field id held as a string, a flag
 * saying whether that field is custom, and a filter id that must be at least 1 when given. A null
 * filterId passes validation, since @Min accepts null. The accessors are plain, with no checks
 * beyond the annotations.
 */
package TaldaDex.models;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;

public class WaterfallRequestCategory {
    @NotEmpty
    private String name;
    @NotEmpty
    private String strFieldId;
    private boolean fieldIsCustom;
    @Min(1)
    private Long filterId;

    public boolean isFieldIsCustom() {
        return fieldIsCustom;
    }

    public void setFieldIsCustom(boolean fieldIsCustom) {
        this.fieldIsCustom = fieldIsCustom;
    }

    public String getStrFieldId() {
        return strFieldId;
    }

    public void setStrFieldId(String strFieldId) {
        this.strFieldId = strFieldId;
    }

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
