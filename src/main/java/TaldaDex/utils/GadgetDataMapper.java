/*
 * Turns issue date fields into the per-date counts shown by a waterfall view. createMillisMap
 * counts issues per exact millisecond timestamp of a chosen system or custom date field, and
 * mergeMillis can fold several categories' counts into one. convertToDateMap then buckets each
 * category's timestamps into day, week or month labels and stores them as entry items.
 * convertAndMapWaterfallData finally packages the categories with a label order and nulls their
 * raw timestamp maps, so it has to run after convertToDateMap has read them.
 */
package TaldaDex.utils;

import TaldaDex.exceptions.FormattingException;
import TaldaDex.models.WaterfallEntryItem;
import TaldaDex.models.WaterfallRequestCategory;
import TaldaDex.models.WaterfallResponse;
import TaldaDex.models.WaterfallResponseCategory;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class GadgetDataMapper {

    @JiraImport
    private final FieldManager fieldManager;

    @Inject
    public GadgetDataMapper(FieldManager fieldManager) {
        this.fieldManager = fieldManager;
    }


    /**
     * Only dateOrder's keys are used, copied in insertion order into the response's label order;
     * its counts are ignored. Raw items are nulled on each category object after it is added.
     */
    public WaterfallResponse convertAndMapWaterfallData(ArrayList<WaterfallResponseCategory> categories,
                                                        LinkedHashMap<String, Integer> dateOrder) {
        WaterfallResponse response = new WaterfallResponse();

        for (WaterfallResponseCategory category : categories) {
            response.addWaterfallCategory(category);
            category.setRawItems(null);
        }
        String[] order = new String[dateOrder.size()];
        int i = 0;
        for (Map.Entry<String, Integer> entry : dateOrder.entrySet()) {
            order[i++] = entry.getKey();
        }
        response.setDateOrder(order);
        return response;
    }

    /**
     * Converts a label-to-count map into entry items in the map's insertion order, e.g.
     * {"label":2} becomes one item with date "label" and count 2.
     */
    private WaterfallEntryItem[] mapToArray(LinkedHashMap<String, Integer> category) {
        WaterfallEntryItem[] arrayCategory = new WaterfallEntryItem[category.size()];

        int i = 0;
        for (Map.Entry<String, Integer> entry : category.entrySet()) {
            WaterfallEntryItem entryItem = new WaterfallEntryItem();
            entryItem.setDate(entry.getKey());
            entryItem.setCount(entry.getValue());

            arrayCategory[i++] = entryItem;
        }
        return arrayCategory;
    }

    /**
     * Returns one label-to-count map per category, in the categories' order, and also sets each
     * category's entry items from that map. Labels keep the order in which they are first met
     * while walking rawItems, which is chronological when rawItems is a TreeMap as built by
     * createMillisMap or mergeMillis.
     */
    public ArrayList<LinkedHashMap<String, Integer>> convertToDateMap(
            ArrayList<WaterfallResponseCategory> respCategories,
            Locale userLocale,
            int groupingFormat) throws Exception {

        // grouping formats: 1 = day, 2 = week, 3 = month
        String pattern = "";
        // Week grouping (2) keeps the empty pattern because getWeekNotation builds its own labels;
        // any other unknown value fails before any category is touched.
        if (groupingFormat == 1)
            pattern = "dd MMM yyyy";
        else if (groupingFormat == 3)
            pattern = "MMM yyyy";
        else if (groupingFormat != 2)
            throw new Exception("Unrecognised date grouping format");

        // The calendar takes the user's locale, but the formatter is built without one, so month
        // names follow the JVM default locale.
        final Calendar cal = Calendar.getInstance(userLocale);
        final SimpleDateFormat df = new SimpleDateFormat(pattern);

        ArrayList<LinkedHashMap<String, Integer>> categories = new ArrayList<>();
        // One map is reused for every category: it is cleared at the start of each pass and a copy
        // is added to the result, so the stored maps are not changed by later passes.
        final LinkedHashMap<String, Integer> category = new LinkedHashMap<>();


        for (WaterfallResponseCategory respCategory : respCategories) {
            category.clear();
            respCategory.getRawItems().forEach((millis, count) -> {
                cal.setTimeInMillis(millis);
                String strDate;

                if (groupingFormat == 2) {
                    strDate = getWeekNotation(cal);
                } else {
                    strDate = df.format(cal.getTime());
                }
                // Counts that fall under the same label are summed, e.g. counts of 2 and 3 at two
                // times on the same day give 5 under day grouping.
                if (category.containsKey(strDate)) {
                    category.put(strDate, count + category.get(strDate));
                } else {
                    category.put(strDate, count);
                }
            });
            respCategory.setEntryItems(mapToArray(category));
            categories.add(new LinkedHashMap<>(category));
        }
        return categories;
    }

    /**
     * Collapses all categories into one new category with no fields set apart from its counts,
     * which are summed per timestamp; e.g. {t:1} and {t:2,u:1} give {t:3,u:1}. The input
     * categories are left unchanged, and an empty input still yields one category with an empty
     * map.
     */
    public ArrayList<WaterfallResponseCategory> mergeMillis(ArrayList<WaterfallResponseCategory> rawCategories) {
        ArrayList<WaterfallResponseCategory> output = new ArrayList<>();

        TreeMap<Long, Integer> items = new TreeMap<>();

        for (WaterfallResponseCategory category : rawCategories) {
            category.getRawItems().forEach((millis, count) -> items.merge(millis, count, Integer::sum));
        }
        output.add(new WaterfallResponseCategory());
        output.get(0).setRawItems(items);

        return output;
    }

    /**
     * Counts how many issues share each exact timestamp of the requested date field. System fields
     * are chosen by case-insensitive id among resolutiondate, duedate, updated and created. A
     * custom field is looked up once, before the loop, and its value is cast to Timestamp.
     */
    public TreeMap<Long, Integer> createMillisMap(List<Issue> issues, WaterfallRequestCategory requestCategory) throws Exception {
        TreeMap<Long, Integer> map = new TreeMap<>();
        CustomField customField = null;

        if (requestCategory.isFieldIsCustom()) {
            customField = fieldManager.getCustomField(requestCategory.getStrFieldId());
            if (customField == null) {
                throw new FormattingException(requestCategory.getStrFieldId() + " is not recognised Date Field");
            }
        }

        for (Issue issue : issues) {

            try {
                long timestamp;
                if (!requestCategory.isFieldIsCustom()) {

                    switch (requestCategory.getStrFieldId().toLowerCase()) {
                        case "resolutiondate":
                            timestamp = issue.getResolutionDate().getTime();
                            break;
                        case "duedate":
                            timestamp = issue.getDueDate().getTime();
                            break;
                        case "updated":
                            timestamp = issue.getUpdated().getTime();
                            break;
                        case "created":
                            timestamp = issue.getCreated().getTime();
                            break;
                        default:
                            throw new Exception(requestCategory.getStrFieldId() + " is not recognised Date Field");
                    }
                } else {
                    timestamp = ((Timestamp) issue.getCustomFieldValue(customField)).getTime();
                }

                if (map.containsKey(timestamp)) {
                    map.put(timestamp, map.get(timestamp) + 1);
                } else {
                    map.put(timestamp, 1);
                }
            } catch (Exception e) {
                // Any failure for an issue, such as a null date, a value that is not a Timestamp
                // or an unknown system field id, is rethrown as this message naming the issue. The
                // first failing issue therefore stops the whole count.
                throw new FormattingException("Failed to read your specified Date Field value from issue: "
                        + issue.getKey() + " while adding it to category " + requestCategory.getName()
                        + ". Please, ensure the issue has the field and a value."
                        + " Otherwise, edit the filter. For example, adding to the search query the clause: " +
                        "AND [your_date_field] is not EMPTY");
            }
        }

        return map;
    }

    /**
     * Formats the week containing the calendar's time as "dd MMM - dd MMM", from its Monday to its
     * Sunday. It moves the calendar passed in, which convertToDateMap tolerates because it sets
     * the calendar's time afresh for every timestamp.
     */
    private String getWeekNotation(Calendar cal) {
        final SimpleDateFormat df = new SimpleDateFormat("dd MMM");
        // weeks run from Monday to Sunday, whatever the user's locale starts them on
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        String str = df.format(cal.getTime());
        // move to the Sunday that ends the week
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        str += new SimpleDateFormat(" - dd MMM").format(cal.getTime());
        return str;
    }
}
