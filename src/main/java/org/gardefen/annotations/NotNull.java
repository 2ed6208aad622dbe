package org.gardefen.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type whose methods neither take nor return null unless their
 * documentation says so.
 */
@Documented
@Target(ElementType.TYPE)
public @interface NotNull {
}
