/*
 * Callback through which a sheet reports the option the user selected.
 */
package org.gardefen.gui.event;

import java.util.EventListener;

import org.gardefen.annotations.NotNull;

/**
 * SheetListener.
 *
 */
@NotNull
public interface SheetListener extends EventListener {
    public void optionSelected(SheetEvent evt);
}
