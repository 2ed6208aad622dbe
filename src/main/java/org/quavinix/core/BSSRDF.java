package org.quavinix.core;

/**
 * Subsurface scattering description. Only named: no material in this program returns one.
 */
public class BSSRDF {
}
