package com.lanrovan.idl.msgpacklite;

/**
 * An enum is written and read back as this number.
 */
public interface PackEnum {
    int valueOf();
}
