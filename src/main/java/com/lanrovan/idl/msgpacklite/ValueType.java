/*
 * The kinds of value a message can hold, from nil to date.
 */
package com.lanrovan.idl.msgpacklite;

public enum ValueType {
    NIL, BOOLEAN, INTEGER, FLOAT, ARRAY, MAP, RAW, DATE
}
