package com.lanrovan.idl;

/**
 * A message object: its @FieldId fields are written by id and handed back to decode by id.
 */
public interface Marshal<T> {
    void decode(int fieldId, T value);
}
