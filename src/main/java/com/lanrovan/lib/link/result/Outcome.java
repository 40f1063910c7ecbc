/*
 * Memberless marker type implemented by the routing result classes.
 */
package com.lanrovan.lib.link.result;

public interface Outcome {


}
