/*
 * Checked exception, message only, raised when a Jira search or REST call fails.
 */
package TaldaDex.exceptions;

public class JiraRequestException extends Exception {
    public JiraRequestException(String message) {
        super(message);
    }
}
