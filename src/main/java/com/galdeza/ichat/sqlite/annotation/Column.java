package com.galdeza.ichat.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

	/**
	 * 列名，为空时用字段名
	 */
	public String name() default "";

	/**
	 * 建表时的默认值，为空时没有默认值
	 */
	public String defaultValue() default "";
}
