/*
 * Starts and ends page tracking on two trackers for any object. The page name comes from a
 * TrackingKey annotation on the object's class or nearest annotated superclass, falling back to
 * the class name. The optional value comes from a KeyMethod-annotated public method.
 * Point.getAppConfig runs before either tracker is touched.
 */
package com.jalvotra.point.tracking;

import com.jalvotra.point.Point;
import com.jalvotra.point.event.LotuseedEventTracker;
import com.jalvotra.point.event.UmengEventTracker;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 事件追踪帮助类
 */
public class EventTracker {

  /**
   * 追踪事件
   */
  public static void track(Object obj) {
    // If no KeyMethod is found, or invoking it fails, the value passed on is null.
    track(obj, invokeKeyMethod(obj));
  }

  public static void track(Object obj, String value) {
    if (obj != null) {
      String eventTrackingKey = resolveKey(obj.getClass());
      dispatch(eventTrackingKey, value);
    }
  }

  private static void dispatch(String name, String value) {
    // Point sets its trackers' switches up on first use, as its own entry points do.
    Point.getAppConfig();
    LotuseedEventTracker.getInstance().beginPage(name, value);
    UmengEventTracker.getInstance().beginPage(name, value);
  }

  public static void untrack(Object obj) {
    if (obj != null) {
      Point.getAppConfig();
      String eventTrackingKey = resolveKey(obj.getClass());

      LotuseedEventTracker.getInstance().endPage(eventTrackingKey);
      UmengEventTracker.getInstance().endPage(eventTrackingKey);
    }
  }

  public static String resolveKey(Class cls) {
    if (cls == null) {
      return null;
    }
    String eventTrackingKey = null;
    Class<?> matchedClass = cls;
    while (matchedClass != null) {
      // getAnnotation is checked on each class in turn up the superclass chain. For Sub extends
      // Base, with Base annotated "home", Sub resolves to "home".
      Annotation annotation = matchedClass.getAnnotation(TrackingKey.class);
      if (annotation instanceof TrackingKey) {
        TrackingKey anno = (TrackingKey) annotation;
        eventTrackingKey = anno.value();
        break;
      }
      matchedClass = matchedClass.getSuperclass();
    }
    if (eventTrackingKey == null) {
      // The fallback is the fully qualified name of the object's own class.
      eventTrackingKey = cls.getName();
    }
    return eventTrackingKey;
  }

  public static String invokeKeyMethod(Object obj) {
    if (obj == null) {
      return null;
    }
    String trackingValue = null;
    try {
      // getMethods includes inherited public methods. The method is invoked with no arguments, so
      // a method that takes parameters or returns a non-String lands in the catch and yields null.
      for (Method method : obj.getClass().getMethods()) {
        KeyMethod annotation = method.getAnnotation(KeyMethod.class);
        if (annotation != null) {
          trackingValue = (String) method.invoke(obj);
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return trackingValue;
  }
}
