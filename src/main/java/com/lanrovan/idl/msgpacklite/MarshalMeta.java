/*
 * Builds and caches, for each class, the list of marshallable fields and whether the class
 * declares a method named decode. get first checks a shared concurrent map. On a miss it filters
 * the declared fields through MarshalHelper.canMarshal and records each field's FieldId value, raw
 * type and generic type, then scans the declared methods. When threads miss at the same time, each
 * one builds its own metadata: putIfAbsent keeps the first instance stored, but each caller
 * returns the instance it built.
 */
package com.lanrovan.idl.msgpacklite;

import com.lanrovan.idl.FieldId;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MarshalMeta {
    public static class MarshalObjectMeta{
        public Class<?> marshalClass;
        public List<FieldInfo> fields;
        public boolean canAccessDecodeMethod = true;
        
        private MarshalObjectMeta(Class<?> clazz, List<FieldInfo> fieldArray,boolean canAccessDecode){
            this.marshalClass = clazz;
            this.fields = fieldArray;
            this.canAccessDecodeMethod = canAccessDecode;
        }
    }
    private static ConcurrentHashMap<Class<?>, MarshalObjectMeta> marshalMetas = new ConcurrentHashMap<Class<?>, MarshalObjectMeta>();

    
    public static MarshalObjectMeta get(Class<?> clazz){
        MarshalObjectMeta result = marshalMetas.get(clazz);
        if(result==null){
            // getDeclaredFields leaves out inherited fields, so superclass fields are never
            // listed, and the list follows reflection order rather than FieldId order.
            final Field[] fields = clazz.getDeclaredFields();
            List<FieldInfo> fieldArray = new ArrayList<FieldInfo>();
            for(final Field field : fields){
                if(MarshalHelper.canMarshal(field)){
                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.field = field;
                    fieldInfo.fieldId = field.getAnnotation(FieldId.class).value();
                    fieldInfo.fieldClazz = field.getType();
                    fieldInfo.genericType = field.getGenericType();
                    fieldArray.add(fieldInfo);
                }
            }
            
            // Only declared methods are scanned, so a decode inherited from a superclass leaves
            // this false, and a decode with any parameter list sets it true.
            boolean canAccessDecodeMethod = false;
            
            final Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
               if("decode".equals(method.getName())){
                   canAccessDecodeMethod = true;
                   break;
               }
            }
            
            MarshalObjectMeta tempResult = new MarshalObjectMeta(clazz, fieldArray, canAccessDecodeMethod);
            result = tempResult;
            marshalMetas.putIfAbsent(clazz, tempResult);
        }
        return result;
    }
}
