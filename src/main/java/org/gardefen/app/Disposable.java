package org.gardefen.app;

import org.gardefen.annotations.NotNull;

/**
 * An interface for an object that needs to free resources and remove references
 * when it is no longer used.
 *
 */
@NotNull
public interface Disposable {
    /**
     * Called once the object is no longer used, to free its resources and drop references.
     */
    public void dispose();
}
