package org.gardefen.app;

import java.awt.print.Pageable;

import org.gardefen.annotations.NotNull;

/**
 * An extension of the {@link View} interface specifying a view which can be
 * printed.
 *
 */
@NotNull
public interface PrintableView extends View {
    /**
     * Creates a {@link Pageable} object which can be used for printing for the
     * content of this view.
     * @return A pageble for printing.
     */
    public Pageable createPageable();
}
