/*
 * Kept at run time on a type, giving a table name and the index column list; both default to the
 * empty string.
 */
package com.galdeza.ichat.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	
	public String name() default "";

	/**
	 * 建表时建的索引的列，如 "userId, createTime DESC"，为空时不建
	 */
	public String index() default "";
}
