/*
 * Holds a class together with the reflective read and write Method for one of its fields; both
 * methods stay null until set.
 */
package com.gartezo.easyweb.office.bean;

import java.lang.reflect.Method;

/**
 * 持久实体类字段的读写方法
 */
public class MethodDescriptor {
	private Class<?> beanClass;
	private Method readMethod;
	private Method writeMethod;

	public MethodDescriptor(Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	public Method getReadMethod() {
		return readMethod;
	}

	public void setReadMethod(Method readMethod) {
		this.readMethod = readMethod;
	}

	public Method getWriteMethod() {
		return writeMethod;
	}

	public void setWriteMethod(Method writeMethod) {
		this.writeMethod = writeMethod;
	}
}
