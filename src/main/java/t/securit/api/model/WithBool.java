/*
 * A callback that is handed one boolean result through Call.
 */
package t.securit.api.model;

public interface WithBool {
    void Call(boolean value);
}
