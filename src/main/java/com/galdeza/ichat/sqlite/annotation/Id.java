/*
 * Marks a field or method as an identifier, kept at run time so reflection can read its name and
 * auto-generate flag.
 */
package com.galdeza.ichat.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	
	public String name() default "";
	
	public boolean autoGenerate() default false;
}
