/*
 * Reports whether a collection is null or contains no elements.
 */
package com.lanrovan.lib.extension.cache;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
