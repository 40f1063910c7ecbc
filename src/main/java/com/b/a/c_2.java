/*
 * Wraps one reflective Field, handing it to com.b.a.b.a_2.a before storing it.
 */
package com.b.a;

import java.lang.reflect.Field;

/**
 * 对原声类 java.lang.reflect.Field 简单的封装
 */
public final class c_2 {
    private final Field a;

    public c_2(Field field) {
        com.b.a.b.a_2.a(field);
        this.a = field;
    }
}
