/*
 * Small interface that screens use to ask their host about dialogs.
 */
package app.ui;

/**
 * Tells whether screens open as dialogs over the host, and switches the host on and off.
 */
public interface DialogHost {
    boolean showsDialogs();

    void setEnabled(boolean enabled);
}
