package org.quavinix.core;

/**
 * Illuminant or Reflectance
 */
public enum SpectrumType {
  /**
   * RGBSpectrum's default. ILLUMINANT is set only through its copy constructor.
   */
  REFLECTANCE,
  ILLUMINANT
}
