package org.quavinix.core;

/**
 * RandomNumber Generator 
 */
public interface RNG {
    
    public void seed(int value);
    
    public float randomFloat();
    
    /**
     * A long can hold values above Integer.MAX_VALUE without them turning negative.
     */
    public long randomUInt();
    
    public int randomInt();
    
    public int randomInt(int bound);
    
    /**
     * Swaps current entry with one a random position and copy 
     * some dimensions after it.
     * @param samples samples to shuffle
     * @param count number of points to shuffle
     * @param dimensions dimensions of each point
     */
    public void shuffle(float[] samples, int count, int dimensions);
    
    /**
     * Swaps current entry with one a random position
     * @param samples samples to shuffle
     */
    public void shuffle(float[] samples);
}
