package app.media;

/** 
 * Generated resource identifier.
 */
public abstract class ResourceIdsDimen {
    /**
     * Dimension resource id held as a compile-time constant.
     */
    public static final int resId = 2131099753;
}
