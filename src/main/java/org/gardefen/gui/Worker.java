package org.gardefen.gui;

import javax.swing.SwingUtilities;

/**
 * Runs construct on a thread of its own, then done (or failed) and finished
 * on the event dispatch thread.
 *
 * @param <T> the type of the value construct returns
 */
public abstract class Worker<T> implements Runnable {

    /** Does the work; called off the event dispatch thread. */
    protected abstract T construct() throws Exception;

    /** Called on the event dispatch thread with the value of construct. */
    protected void done(T value) {
    }

    /** Called on the event dispatch thread when construct threw. */
    protected void failed(Throwable error) {
        error.printStackTrace();
    }

    /** Called on the event dispatch thread after done or failed. */
    protected void finished() {
    }

    public void run() {
        try {
            final T value = construct();
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    try {
                        done(value);
                    } finally {
                        finished();
                    }
                }
            });
        } catch (final Throwable e) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    try {
                        failed(e);
                    } finally {
                        finished();
                    }
                }
            });
        }
    }

    /** Starts run on a new thread. */
    public void start() {
        new Thread(this).start();
    }
}
