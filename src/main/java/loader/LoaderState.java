/*
 * Lists the three states a loader can be in; their ordinals follow the declared order.
 */
package loader;

public enum LoaderState {
    PENDING, RUNNING, FINISHED
}
