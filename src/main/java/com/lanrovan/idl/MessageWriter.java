/*
 * Serializes Java object graphs into an in-memory byte buffer through a MessagePackPacker. write
 * dispatches on the runtime class, and containers, Marshal objects and arrays call back into write
 * for each element. A Marshal implementation becomes a map from short field id to field value,
 * using the field list MarshalMeta returns for its class. toByteArray then returns everything
 * packed into the buffer, and close releases the streams.
 */
package com.lanrovan.idl;

import com.lanrovan.idl.msgpacklite.FieldInfo;
import com.lanrovan.idl.msgpacklite.MarshalMeta;
import com.lanrovan.idl.msgpacklite.MessageException;
import com.lanrovan.idl.msgpacklite.PackEnum;
import com.lanrovan.idl.msgpacklite.packer.MessagePackPacker;
import com.lanrovan.idl.msgpacklite.packer.StreamOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageWriter {
    /**
     * These four fields form one chain: the packer writes to output, which wraps the data stream
     * over this byte buffer.
     */
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    StreamOutput output = new StreamOutput(dataOutputStream);
    MessagePackPacker packer = new MessagePackPacker(output);

    public byte[] toByteArray() {
        return byteArrayOutputStream.toByteArray();
    }

    public void writeMarshalObject(Class<?> clazz, Object object) throws IOException, IllegalAccessException {
        MarshalMeta.MarshalObjectMeta meta = MarshalMeta.get(clazz);
        List<FieldInfo> fields = meta.fields;
        // A class with no fields is written as an empty array, not as an empty map.
        if (fields == null || fields.size() == 0) {
            packer.writeArrayBegin(0);
            packer.writeArrayEnd();
        } else {
            packer.writeMapBegin((short) fields.size());
            for (FieldInfo field : fields) {
                // Keys are field ids cast to short; each value is read from the object by
                // reflection and written recursively.
                packer.write((short) field.fieldId);
                Object arrayItem = field.field.get(object);
                write(arrayItem);
            }
            packer.writeMapEnd();
        }
    }

    public void write(Object object) throws IOException, IllegalAccessException {
        if (object == null) {
            packer.writeNil();
        } else {
            Class hasMarshal = Marshal.class;
            Class<?> clazz = object.getClass();
            // Marshal is tested first, so a Marshal type that also implements Map or List is still
            // written field by field.
            boolean isMarshal = hasMarshal.isAssignableFrom(clazz);
            if (isMarshal) {
                writeMarshalObject(clazz, object);
            } else if (object instanceof Map) {
                Map map = (Map) object;
                writeMap(map);
            } else if (object instanceof List) {
                List list = (List) object;
                // A List becomes an Object[], whose component type is never byte, so lists always
                // take the item-by-item branch of writeArray.
                Object[] values = list.toArray();
                writeArray(values.getClass(), values);
            } else if (clazz.isArray()) {
                writeArray(clazz, object);
            } else if (clazz == String.class) {
                packer.write((String) object);
            } else if (clazz == Integer.class) {
                packer.write((Integer) object);
            } else if (clazz == Short.class) {
                packer.write((Short) object);
            } else if (clazz == Date.class) {
                // A Date is written as its millisecond time through the long overload.
                packer.write(((Date) object).getTime());
            } else if (clazz == Long.class) {
                packer.write((Long) object);
            } else if (clazz == Boolean.class) {
                packer.write((Boolean) object);
            } else if (clazz == Float.class) {
                packer.write((Float) object);
            } else if (clazz == Double.class) {
                packer.write((Double) object);
            } else if (clazz == Byte.class) {
                packer.write((Byte) object);
            } else if (clazz.isEnum()) {
                // An enum must implement PackEnum or this cast throws ClassCastException; its
                // valueOf number is written as an int.
                PackEnum packEnum = (PackEnum) object;
                int rv = packEnum.valueOf();
                packer.write(rv);
            } else {
                throw new MessageException("unknown objectype:" + clazz.getName());
            }
        }
    }

    private void writeArray(Class<?> clazz, Object object) throws IOException, IllegalAccessException {
        // Only byte[] is written as one raw block; every other array, other primitive arrays
        // included, is written item by item with boxed elements read by reflection.
        if (clazz.getComponentType() == byte.class) {
            byte[] value = (byte[]) object;
            packer.write(value);
        } else {
            int len = Array.getLength(object);
            packer.writeArrayBegin(len);
            for (int i = 0; i < len; i++) {
                Object arrayItem = Array.get(object, i);
                write(arrayItem);
            }
            packer.writeArrayEnd();
        }
    }

    private void writeMap(Map object) throws IOException, IllegalAccessException {
        packer.writeMapBegin(object.size());
        for (Object item : object.entrySet()) {
            Map.Entry kv = (Map.Entry) item;
            write(kv.getKey());
            write(kv.getValue());
        }
        packer.writeMapEnd();
    }

    /**
     * Errors from closing either stream are ignored.
     */
    public void close() {
        try {
            this.output.close();
            this.dataOutputStream.close();
        } catch (Exception e) {

        }
    }
}
