/*
 * Checked exception that carries only a message and adds no fields.
 */
package TaldaDex.exceptions;

public class FormattingException extends Exception {
    public FormattingException(String message) {
        super(message);
    }
}
