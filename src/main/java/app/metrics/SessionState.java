/*
 * Session states with an int value: UNKNOWN is -1, FOREGROUND 0 and BACKGROUND 1.
 */
package app.metrics;

public enum SessionState {
    UNKNOWN(-1),
    FOREGROUND(0),
    BACKGROUND(1);
    
    public int value;

    private SessionState(int value) {
        this.value = value;
    }
}
