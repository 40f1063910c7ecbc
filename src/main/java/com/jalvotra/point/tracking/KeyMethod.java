/*
 * Marks a public no-argument method whose String result becomes the tracking value.
 */
package com.jalvotra.point.tracking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KeyMethod {

}
