package com.android.internal.util;

/**
 * Stand-in for the platform's hidden {@code com.android.internal.util.Predicate}, which ACRA 4.9.x
 * (ch.acra:acra) filters its file reads with and which newer Android builds no longer hold.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
