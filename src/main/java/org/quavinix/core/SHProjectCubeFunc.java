package org.quavinix.core;

/**
 * Function to be projected onto the SH basis functions.
 */
public interface SHProjectCubeFunc {
    
    /**
     * Evaluate the function in a specified direction
     *
     * @param p Origin of the SH
     * @param w Direction to evaluate the function
     * @return The value of the function at the specified direction
     */
    public Spectrum func(int l, int c, Point p, Vector w);
    
}
