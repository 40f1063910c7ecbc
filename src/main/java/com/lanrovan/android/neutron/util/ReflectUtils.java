/*
 * Reflection helpers that print any failure and return null, so a caller cannot tell a missing
 * class or field from a null value.
 */
package com.lanrovan.android.neutron.util;

/**
 * 反射工具
 */
public class ReflectUtils {

    /**
     * 按类名新建实例，失败时返回 null
     */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取对象的公有字段，对象为 null 或读取失败时返回 null
     */
    public static Object getField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        try {
            // getField finds public fields only, inherited ones included.
            return target.getClass().getField(fieldName).get(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
