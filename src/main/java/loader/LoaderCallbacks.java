/*
 * Callback that receives a finished androidx Loader together with its untyped result.
 */
package loader;

public interface LoaderCallbacks {
    void onLoadFinished(androidx.loader.content.Loader loader, Object result);
}
