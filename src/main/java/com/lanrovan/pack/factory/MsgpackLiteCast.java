/*
 * Writes values with MessageWriter, reads one top-level value back with MessageReader, and then
 * has convert walk that untyped value against the requested reflective Type. rawClass and
 * typeArgument supply the class to test and the element types of lists, arrays and maps, and
 * convert recurses through them. Marshal classes go to marshal, which fills fields by numeric id
 * from MarshalMeta. The branch order in convert decides the result when more than one branch could
 * apply.
 */
package com.lanrovan.pack.factory;

import com.lanrovan.idl.Marshal;
import com.lanrovan.idl.MessageReader;
import com.lanrovan.idl.MessageWriter;
import com.lanrovan.idl.msgpacklite.FieldInfo;
import com.lanrovan.idl.msgpacklite.MarshalMeta;
import com.lanrovan.idl.msgpacklite.MessageException;
import com.lanrovan.idl.msgpacklite.PackEnum;
import com.lanrovan.idl.msgpacklite.unpacker.Input;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The msgpack-lite data type: written by MessageWriter, read by MessageReader and then shaped into
 * the asked type (raw bytes into strings, numbers into dates and PackEnums, maps of field ids into
 * Marshal objects).
 */
public class MsgpackLiteCast implements Cast {

    @Override
    public byte[] cast(Object[] values, boolean single) throws Exception {
        MessageWriter writer = new MessageWriter();
        try {
            // A single value is written alone; otherwise the whole array is written as one list.
            writer.write(single ? values[0] : values);
            return writer.toByteArray();
        } finally {
            // The writer is closed even when writing fails.
            writer.close();
        }
    }

    @Override
    public Object cast(byte[] body, Type type) throws Exception {
        return convert(read(body), type);
    }

    @Override
    public Object[] cast(byte[] body, Type[] types) throws Exception {
        // The body must hold a list, or the cast throws ClassCastException. Fewer items than types
        // throws ArrayIndexOutOfBoundsException, and extra items are ignored.
        Object[] items = (Object[]) read(body);
        Object[] result = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = convert(items[i], types[i]);
        }
        return result;
    }

    private static Object read(byte[] body) throws IOException {
        // Only the first value is read, and any bytes after it are not looked at.
        return new MessageReader(new Input(new ByteArrayInputStream(body))).getNextValue();
    }

    private static Object convert(Object value, Type type) throws Exception {
        Class<?> clazz = rawClass(type);
        // A null value stays null for every target, and a byte[] target gets the value back
        // unchanged.
        if (value == null || clazz == byte[].class) {
            return value;
        } else if (clazz == String.class) {
            // Strings arrive as raw bytes and are decoded as UTF-8; other values fall back to
            // toString.
            return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString();
        } else if (clazz == Date.class) {
            // A number is taken as epoch milliseconds.
            return value instanceof Date ? value : new Date(((Number) value).longValue());
        } else if (clazz.isEnum()) {
            // Enum targets must implement PackEnum. The number is compared with each constant's
            // valueOf(), so 2 picks the constant whose valueOf() is 2, and no match throws
            // MessageException.
            int number = ((Number) value).intValue();
            for (Object constant : clazz.getEnumConstants()) {
                if (((PackEnum) constant).valueOf() == number) {
                    return constant;
                }
            }
            throw new MessageException("unknown " + clazz.getName() + ": " + number);
        } else if (value instanceof Number) {
            return number((Number) value, clazz);
        } else if (Marshal.class.isAssignableFrom(clazz)) {
            return marshal(value, clazz);
        } else if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            if (clazz.isArray()) {
                // A generic array type such as List<String>[] keeps its element type for the
                // recursion; a plain array class uses its component class.
                Type itemType = type instanceof GenericArrayType
                        ? ((GenericArrayType) type).getGenericComponentType() : clazz.getComponentType();
                Object array = Array.newInstance(clazz.getComponentType(), items.length);
                for (int i = 0; i < items.length; i++) {
                    Array.set(array, i, convert(items[i], itemType));
                }
                return array;
            }
            // Any non-array target, List or otherwise, gets an ArrayList whose items use the first
            // type argument, or Object when the type has none.
            List<Object> list = new ArrayList<Object>(items.length);
            for (Object item : items) {
                list.add(convert(item, typeArgument(type, 0)));
            }
            return list;
        } else if (value instanceof Map) {
            // Keys and values use the first and second type arguments, and a raw Map type converts
            // both as Object.
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(convert(entry.getKey(), typeArgument(type, 0)), convert(entry.getValue(), typeArgument(type, 1)));
            }
            return map;
        } else if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value;
    }

    /**
     * Converts through Number's methods, so overflow wraps as a Java cast does: Long 300 as byte
     * gives 44. Other targets, such as Object, get the number unchanged.
     */
    private static Object number(Number value, Class<?> clazz) {
        if (clazz == int.class || clazz == Integer.class) {
            return value.intValue();
        } else if (clazz == long.class || clazz == Long.class) {
            return value.longValue();
        } else if (clazz == short.class || clazz == Short.class) {
            return value.shortValue();
        } else if (clazz == byte.class || clazz == Byte.class) {
            return value.byteValue();
        } else if (clazz == float.class || clazz == Float.class) {
            return value.floatValue();
        } else if (clazz == double.class || clazz == Double.class) {
            return value.doubleValue();
        }
        return value;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object marshal(Object value, Class<?> clazz) throws Exception {
        // The class needs a no-argument constructor, which may be private because access is
        // forced.
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object object = constructor.newInstance();
        // A value that is not a map gives an object holding only its constructor's defaults.
        if (value instanceof Map) {
            MarshalMeta.MarshalObjectMeta meta = MarshalMeta.get(clazz);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Map keys must be numbers. Each key is compared with every described field, and
                // an id with no matching field is skipped.
                int fieldId = ((Number) entry.getKey()).intValue();
                for (FieldInfo field : meta.fields) {
                    if (field.fieldId == fieldId) {
                        Object fieldValue = convert(entry.getValue(), field.genericType);
                        // When MarshalMeta reports that decode can be called, each converted field
                        // goes through decode; otherwise the field is written reflectively.
                        if (meta.canAccessDecodeMethod) {
                            ((Marshal) object).decode(fieldId, fieldValue);
                        } else {
                            field.field.set(object, fieldValue);
                        }
                    }
                }
            }
        }
        return object;
    }

    /**
     * Example: List<? extends Foo> gives List, and its wildcard argument gives Foo; type variables
     * and other kinds give Object.
     */
    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof GenericArrayType) {
            // A zero-length array is created only to obtain the array class; for example,
            // List<String>[] yields List[].class.
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        } else if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    /**
     * For a parameterized type, index must be below its argument count or the array access throws
     * ArrayIndexOutOfBoundsException; non-parameterized types give Object.
     */
    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[index];
        }
        return Object.class;
    }
}
