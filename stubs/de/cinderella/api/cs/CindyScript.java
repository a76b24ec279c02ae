/*
 * Stand-in for the host program's plugin API: marks a plugin method as the script function named
 * by its value.
 */
package de.cinderella.api.cs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CindyScript {
	String value();
}
