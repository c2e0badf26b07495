package app.media;

/** 
 * Generated resource identifier.
 */
public abstract class ResourceIdsLayout {
    /**
     * Layout resource id held as a compile-time constant.
     */
    public static final int resId = 2131361794;
}
