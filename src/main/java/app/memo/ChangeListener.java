/*
 * Callback that an ObservableList calls with the changed elements and a change type.
 */
package app.memo;

import java.util.Collection;

public interface ChangeListener {
    void onChanged(ObservableList list, Collection observables, int type);
}
