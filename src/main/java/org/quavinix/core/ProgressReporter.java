package org.quavinix.core;

/**
 * Counts the finished units of a job and the time since it began. All methods are thread-safe:
 * tasks update it while the view polls it.
 */
public class ProgressReporter {

    private int totalWork;
    private int workDone;
    private String title;
    private long startTime;
    /**
     * Time at which done was called, or -1 while the job runs.
     */
    private long endTime = -1;

    public ProgressReporter(int totalWork, String title) {
        this.totalWork = totalWork;
        this.title = title;
        startTime = System.currentTimeMillis();
    }

    /**
     * Starts a new job of totalWork units: the work done and the elapsed time begin again at 0.
     */
    public synchronized void setTotalWork(int totalWork) {
        this.totalWork = totalWork;
        workDone = 0;
        startTime = System.currentTimeMillis();
        endTime = -1;
    }

    public synchronized void update() {
        update(1);
    }

    public synchronized void update(int num) {
        workDone += num;
    }

    /**
     * Replaces the status line that getTitle returns.
     */
    public synchronized void info(String message) {
        title = message;
    }

    /**
     * Marks the job as finished; the elapsed time stops.
     */
    public synchronized void done() {
        if (endTime == -1) {
            endTime = System.currentTimeMillis();
        }
    }

    public synchronized int getWorkDone() {
        return workDone;
    }

    public synchronized int getTotalWork() {
        return totalWork;
    }

    /**
     * Milliseconds since the job began, up to done when it has been called.
     */
    public synchronized long getElapsed() {
        return (endTime == -1 ? System.currentTimeMillis() : endTime) - startTime;
    }

    public synchronized String getTitle() {
        return title;
    }
}
