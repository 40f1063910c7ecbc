/*
 * Marks a service method with its target code; kept in class files but not readable by runtime
 * reflection.
 */
package com.lanrovan.android.neutron.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 统跳目标：标注服务方法对应的 target code（NeutronManages 中 proxyMap 的键）
 */
@Retention(RetentionPolicy.CLASS)
@java.lang.annotation.Target(ElementType.METHOD)
public @interface Target {
    String value();
}
