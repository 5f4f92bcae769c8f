/*
 * Holds a name, start and end times and an enabled flag, all fixed at construction; only the name
 * and end time can be read back.
 */
package app.core;

public class NamedTimeWindow {
    private String name;
    private long startTime;
    private long endTime;
    private boolean enabled;

    public NamedTimeWindow(String name, long startTime, long endTime, boolean enabled) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }
}
