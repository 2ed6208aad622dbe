package org.gardefen.gui;

import java.beans.PropertyChangeListener;

import org.gardefen.annotations.NotNull;

/**
 * Specifies the API for GUI components which handle the "Edit" menu intems
 * such as Duplicate, Delete, SelectAll.
 *
 */
@NotNull
public interface EditableComponent {

    /**
     * Property name for change events about whether the selection is empty, matching
     * isSelectionEmpty. Listeners can use it to update Delete and Duplicate, which do nothing on
     * an empty selection.
     */
    public static final String SELECTION_EMPTY_PROPERTY = "selectionEmpty";

    /**
     * Deletes the selected items. Does nothing if no item is selected.
     */
    public void delete();

    /**
     * Duplicates the selected items. Does nothing if no item is selected.
     */
    public void duplicate();

    /**
     * Selects all items.
     */
    public void selectAll();

    /**
     * Clears the selection.
     */
    public void clearSelection();

    /**
     * Returns true if the selection is empty.
     */
    public boolean isSelectionEmpty();
    /**
     * Adds a property change listener to this object. The valid set of property
     * names depends on the type of object.
     * 
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a property change listener from this object. The valid set of
     * property names depends on the type of object.
     * 
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);
}
