/*
 * Maps each Column annotation name on a class's declared getters to a descriptor that holds that
 * getter and its matching setter.
 */
package com.gartezo.easyweb.office.util;

import com.gartezo.easyweb.office.bean.MethodDescriptor;
import com.gartezo.easyweb.office.dao.annotation.Column;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BeanUtil {
	/**
	 * 获取类对像方法数据
	 */
	public static Map<String,MethodDescriptor> getMethodDescriptors(Class clazz){
		Method[] methods = clazz.getDeclaredMethods();
		Map<String,MethodDescriptor> methodAdaptor = new HashMap<String,MethodDescriptor>();
		for(Method m:methods){
			if(m.isAnnotationPresent(Column.class)){
				MethodDescriptor descriptor = new MethodDescriptor(clazz);
				Column c = m.getAnnotation(Column.class);
				String methodName = m.getName();
				String writeMethodName;
				// Boolean getters named isXxx map to setXxx; any other annotated method loses its
				// first three characters, so getName maps to setName.
				if(m.getReturnType() == boolean.class && methodName.startsWith("is")){ //布尔类型写一下方法名格式为想isXXXXX
					writeMethodName = "set" + methodName.substring(2);
				}else{
					writeMethodName = "set" + methodName.substring(3);
				}
				try {
					// The setter must be declared on this class and take the getter's return type;
					// if it is not, the error is logged and that column is skipped.
					Method writeMethod = clazz.getDeclaredMethod( writeMethodName, new Class[]{m.getReturnType()});
					descriptor.setReadMethod(m);
					descriptor.setWriteMethod(writeMethod);
					methodAdaptor.put(c.name(), descriptor);
				} catch (NoSuchMethodException e) {
					LogUtil.e(e.getMessage());
					e.printStackTrace();
				}
				
			}
		}
		return methodAdaptor;
	}
}
