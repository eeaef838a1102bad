/*
 * Statuses an execution can have; progress counts every one except UNEXECUTED as completed.
 */
package TaldaDex.models;

public enum ExcutionStatus {
    UNEXECUTED, PASS, FAIL, WIP, BLOCKED
}
