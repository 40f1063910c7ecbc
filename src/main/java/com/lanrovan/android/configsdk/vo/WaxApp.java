/*
 * Subtype of Wax with no members of its own, adding only a distinct type.
 */
package com.lanrovan.android.configsdk.vo;

public class WaxApp extends Wax {

}
