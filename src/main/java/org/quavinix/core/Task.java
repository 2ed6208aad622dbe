package org.quavinix.core;

/**
 * A piece of rendering work that a renderer runs on the calling thread or on its thread pool.
 */
public abstract class Task implements Runnable {
}
