package app.ui;

/**
 * Reports whether sharing is possible and can be enabled or disabled.
 */
public interface PlaybackToggle {
    boolean canShare();

    void setEnabled(boolean enabled);
}
