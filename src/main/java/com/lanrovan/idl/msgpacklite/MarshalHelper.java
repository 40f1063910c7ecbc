/*
 * Decides whether a reflected field takes part in marshalling: it must carry FieldId and be a
 * public, non-static field.
 */
package com.lanrovan.idl.msgpacklite;

import com.lanrovan.idl.FieldId;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MarshalHelper {
    public static boolean canMarshal(Field field){
        if(!field.isAnnotationPresent(FieldId.class))
            return false;
        int modify = field.getModifiers();
        if(Modifier.isPublic(modify) && !Modifier.isStatic(modify)){
            return true;
        }
        return false;
    }
    
    private MarshalHelper(){};
}
