/*
 * Reflection data for one message field: its id, class and generic type.
 */
package com.lanrovan.idl.msgpacklite;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class FieldInfo {
    public Field field;
    public int fieldId;
    public Class<?> fieldClazz;
    public Type genericType;
}
