/*
 * Decodes one MessagePack-style value at a time from an Input, turning a leading tag byte into
 * Java objects. getNextValue classifies the tag with getNextType and passes it to a per-type
 * reader, which pulls any length or payload bytes through the private read helpers. Arrays and
 * maps call back into getNextValue for each element, so one call consumes a whole nested
 * structure. Integers come back as Integer, Byte, Short or Long depending on width and sign,
 * floats as Float or Double, raw data as byte[], arrays as Object[], maps as HashMap, tag 0xc1 as
 * Date, and nil as null.
 */
package com.lanrovan.idl;

import com.lanrovan.idl.msgpacklite.ValueType;
import com.lanrovan.idl.msgpacklite.unpacker.Input;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageReader {
    /**
     * Source of every tag and payload byte the reader consumes.
     */
    private final Input in;

    /**
     * Only reached from getNextValue for tags 0xc2 and 0xc3; any other tag yields null rather than
     * an exception.
     */
    protected Boolean readBoolean(final int tag) {
        if ((tag & 0xFF) == 0xc2) {
            return false;
        } else if ((tag & 0xFF) == 0xc3) {
            return true;
        }
        return null;
    }

    public MessageReader(final Input in) {
        this.in = in;
    }

    public boolean hasMore() {
        return in.hasMore();
    }

    /**
     * Returns null both when the input is exhausted and for a nil tag (0xc0), since NIL has no
     * case in the switch and result stays null.
     */
    public Object getNextValue() throws IOException {
        Object result = null;
        if (hasMore()) {
            byte nextByte = in.readByte();
            // Widening the byte sign-extends it, so 0xFF becomes -1; the mask tests below ignore
            // the extra bits, and a negative fixed integer is already its own value.
            int tag = nextByte;
            ValueType valueType = getNextType(tag);
            switch (valueType) {
                case DATE:
                    result = readDate(tag);
                    break;
                case BOOLEAN:
                    result = readBoolean(tag);
                    break;
                case INTEGER:
                    result = readInteger(tag);
                    break;
                case FLOAT:
                    result = readFloat(tag);
                    break;
                case ARRAY:
                    result = readArray(tag);
                    break;
                case MAP:
                    result = readMap(tag);
                    break;
                case RAW:
                    result = readRaw(tag);
                    break;
            }
        }
        return result;
    }

    /**
     * A 16-bit length is read signed, so values from 0x8000 up come back negative; adding 0x10000
     * turns -1 into 65535 and keeps the range 0 to 65535.
     */
    private int readShortCount() throws IOException {
        int count = readShort();
        if (count < 0) {
            count += 0x10000;
        }
        return count;
    }

    /**
     * 32-bit lengths above Integer.MAX_VALUE read as negative and are rejected rather than
     * widened, since a Java array or list cannot hold that many entries.
     */
    private int readIntCount() throws IOException {
        int count = readInt();
        if (count < 0) {
            throw new IOException("Invalid count: " + count);
        }
        return count;
    }

    /**
     * Takes a 5-bit length from the tag itself (0xa0 to 0xbf, so 0xa3 means 3 bytes), or a 16- or
     * 32-bit length following tag 0xda or 0xdb.
     */
    private Object readRaw(int tag) throws IOException {
        int count;
        if ((tag & 0xE0) == 0xA0) {
            count = tag & 0x1F;
        } else if ((tag & 0xFF) == 0xDA) {
            count = readShortCount();
        } else if ((tag & 0xFF) == 0xDB) {
            count = readIntCount();
        } else {
            throw new IOException("Invalid Array count: " + tag);
        }
        byte[] buff;
        // A zero length skips the read and returns an empty array.
        if (count == 0) {
            buff = new byte[0];
        } else {
            buff = new byte[count];
            in.read(buff, 0, count);
        }
        return buff;
    }

    /**
     * Each of these helpers reads through the input and then calls advance on it; the per-type
     * readers use them for every payload that follows a tag.
     */
    private byte readByte() throws IOException {
        byte value = in.readByte();
        in.advance();
        return value;
    }

    private short readShort() throws IOException {
        short value = in.getShort();
        in.advance();
        return value;
    }

    private int readInt() throws IOException {
        int value = in.getInt();
        in.advance();
        return value;
    }

    private long readLong() throws IOException {
        long value = in.getLong();
        in.advance();
        return value;
    }

    private float readFloat() throws IOException {
        float value = in.getFloat();
        in.advance();
        return value;
    }

    private double readDouble() throws IOException {
        double value = in.getDouble();
        in.advance();
        return value;
    }

    /**
     * Fixed maps put the entry count in the low nibble (0x83 means three key/value pairs); 0xde
     * and 0xdf take a 16- or 32-bit count.
     */
    private Object readMap(int tag) throws IOException {
        int count;
        if ((tag & 0xF0) == 0x80) {
            count = tag & 0x0F;
        } else if ((tag & 0xFF) == 0xDE) {
            count = readShortCount();
        } else if ((tag & 0xFF) == 0xDF) {
            count = readIntCount();
        } else {
            throw new IOException("Invalid Array count: " + tag);
        }
        // A repeated key overwrites the earlier value, so the map can end up with fewer entries
        // than count.
        Map objects = new HashMap();
        for (int i = 0; i < count; i++) {
            // Only checked before each key; if the data ends after a key, getNextValue returns
            // null and that key maps to null.
            if (!hasMore()) {
                throw new IOException("Unexpected end of data, expected map entries: " + count);
            }
            Object key = getNextValue();
            Object value = getNextValue();
            objects.put(key, value);
        }
        return objects;
    }

    /**
     * Fixed arrays carry the item count in the low nibble (0x92 means two items); 0xdc and 0xdd
     * take a 16- or 32-bit count.
     */
    private Object readArray(int tag) throws IOException {
        int count;
        if ((tag & 0xF0) == 0x90) {
            count = tag & 0x0F;
        } else if ((tag & 0xFF) == 0xDC) {
            count = readShortCount();
        } else if ((tag & 0xFF) == 0xDD) {
            count = readIntCount();
        } else {
            throw new IOException("Invalid Array count: " + tag);
        }

        // Starting capacity is capped at 16, so a large declared count does not allocate up front
        // before any item has been read.
        List<Object> objects = new ArrayList<Object>(Math.min(count, 16));
        for (int i = 0; i < count; i++) {
            if (!hasMore()) {
                throw new IOException("Unexpected end of data, expected array items: " + count);
            }
            objects.add(getNextValue());
        }
        return objects.toArray(new Object[objects.size()]);
    }

    /**
     * Only 0xca (4-byte float, returned as Float) and 0xcb (8-byte double, returned as Double) are
     * accepted.
     */
    private Object readFloat(int tag) throws IOException {
        Number result;
        switch (tag & 0xFF) {
            default:
                throw new IOException("Invalid Float: " + tag);
            case 0xCA:
                result = readFloat();
                break;
            case 0xCB:
                result = readDouble();
                break;
        }
        return result;
    }

    /**
     * Fixed integers are the tag itself: 0x05 gives 5, and 0xfb, sign-extended to -5, gives -5;
     * the wider forms read the bytes after the tag.
     */
    private Object readInteger(int tag) throws IOException {
        Number result;
        if ((tag & 0x80) == 0) {
            result = tag;
        } else if ((tag & 0xe0) == 0xe0) {
            result = tag;
        } else {
            switch (tag & 0xFF) {
                default:
                    throw new IOException("Invalid byte: " + tag);
                case 0xd0:
                    result = readByte();
                    break;
                case 0xd1:
                    result = readShort();
                    break;
                case 0xd2:
                    result = readInt();
                    break;
                case 0xd3:
                // Both the signed and the unsigned 64-bit tag read a signed long, so the result is
                // a Long either way.
                case 0xcf:
                    result = readLong();
                    break;
                case 0xcc: {
                    byte bv = readByte();
                    // An unsigned byte that reads negative is widened: stored 0xc8 reads as -56
                    // and becomes Integer 200, while values up to 127 stay a Byte.
                    result = bv < 0 ? (Number) Integer.valueOf(bv + 0x100) : Byte.valueOf(bv);
                    break;
                }
                case 0xcd: {
                    short sv = readShort();
                    // The same widening for 16 bits: -1 becomes Integer 65535, and non-negative
                    // values stay a Short.
                    result = sv < 0 ? (Number) Integer.valueOf(sv + 0x10000) : Short.valueOf(sv);
                    break;
                }
                case 0xce: {
                    int iv = readInt();
                    // For 32 bits the widened value needs a long: -1 becomes Long 4294967295;
                    // non-negative values are returned as an Integer.
                    result = iv < 0 ? (Number) Long.valueOf(iv + 0x100000000L) : Integer.valueOf(iv);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The tag is not consulted; the date is the next long, passed to Date as milliseconds.
     */
    private Object readDate(int tag) throws IOException {
        long value = readLong();
        return new Date(value);
    }

    /**
     * The mask tests cover 0x00 to 0xbf and 0xe0 to 0xff without overlap, leaving only 0xc0 to
     * 0xdf for the switch; a tag there that is not listed, such as 0xc4, throws.
     */
    public ValueType getNextType(final int tag) throws IOException {
        ValueType valueType;
        if ((tag & 0x80) == 0) {
            valueType = ValueType.INTEGER;
        } else if ((tag & 0xe0) == 0xe0) {
            valueType = ValueType.INTEGER;
        } else if ((tag & 0xe0) == 0xa0) {
            valueType = ValueType.RAW;
        } else if ((tag & 0xf0) == 0x90) {
            valueType = ValueType.ARRAY;
        } else if ((tag & 0xf0) == 0x80) {
            valueType = ValueType.MAP;
        } else
            switch (tag & 0xFF) {
                default:
                    throw new IOException("Invalid byte: " + tag);
                case 0xc0:
                    valueType = ValueType.NIL;
                    break;
                case 0xc1:
                    valueType = ValueType.DATE;
                    break;
                case 0xc2:
                case 0xc3:
                    valueType = ValueType.BOOLEAN;
                    break;
                case 0xcc:
                case 0xcd:
                case 0xce:
                case 0xcf:
                case 0xd0:
                case 0xd1:
                case 0xd2:
                case 0xd3:
                    valueType = ValueType.INTEGER;
                    break;
                case 0xca:
                case 0xcb:
                    valueType = ValueType.FLOAT;
                    break;
                case 0xda:
                case 0xdb:
                    valueType = ValueType.RAW;
                    break;
                case 0xdc:
                case 0xdd:
                    valueType = ValueType.ARRAY;
                    break;
                case 0xde:
                case 0xdf:
                    valueType = ValueType.MAP;
                    break;
            }
        return valueType;
    }

}
