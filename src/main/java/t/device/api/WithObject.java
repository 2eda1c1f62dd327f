/*
 * Callback that takes one value of type T and returns nothing.
 */
package t.device.api;

public interface WithObject<T> {
    void Call(T value);
}
