/*
 * Gives a class, and its unannotated subclasses, the name EventTracker tracks it under.
 */
package com.jalvotra.point.tracking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用于记录关联的 tracking key
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TrackingKey {

  String value();
}
