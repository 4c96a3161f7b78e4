/*
 * Reads a public static field by name through reflection, throwing when no such field exists.
 */
package com.sylaza.mobile.util;

/**
 * 反射工具
 */
public final class MobileRefleck {

	/**
	 * 读取类的公有静态属性
	 */
	public static Object getStaticProperty(Class<?> cls, String fieldName) throws Exception {
		return cls.getField(fieldName).get(null);
	}
}
