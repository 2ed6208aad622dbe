package org.gardefen.gui;

import java.beans.PropertyChangeListener;

import org.gardefen.annotations.NotNull;

/**
 * An arrangeable object can change the arrangement of its parts.
 *
 */
@NotNull
public interface Arrangeable {
    /**
     * The possible layouts of the parts. setArrangement takes one of these and getArrangement
     * returns the current one.
     */
    public enum Arrangement {VERTICAL, HORIZONTAL, CASCADE};
    
    /**
     * Sets the arrangement of the parts of the object.
     * 
     * @param a Arrangement
     */
    public void setArrangement(Arrangement a);
    /**
     * Gets the arrangement of the parts of the object.
     * 
     * @return Arrangement
     */
    public Arrangement getArrangement();
    
    /**
     * Adds a <b>bound</b> property listener to the object.
     * 
     * @param l PropertyChangeListener
     */
   public void addPropertyChangeListener(PropertyChangeListener l);

    /**
     * Removes a <b>bound</b> property listener from the object.
     * 
     * @param l PropertyChangeListener
     */    public void removePropertyChangeListener(PropertyChangeListener l);
}
