/*
 * Callback that receives the Observable that changed.
 */
package app.memo;

public interface Observer {
    void onChanged(Object value);
}
