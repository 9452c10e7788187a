package com.gartezo.easyweb.office.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注解
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Column {

	/**
	 * 字段名
	 * 
	 * @return
	 */
	String name();

	/**
	 * 数据类型
	 * 
	 * @return
	 */
	ColunmType type() default ColunmType.TEXT;

	/**
	 * 字段长度
	 * 
	 * @return
	 */
	int length() default 0;
}
