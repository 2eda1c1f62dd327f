/*
 * Callback with no argument and no result, called to signal an event.
 */
package t.device.api;

public interface WithVoid {
    void Call();
}
