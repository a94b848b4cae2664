/*
 * Empty class marked @Deprecated; it declares no members.
 */
package com.prirator.android.mt.teacher.model;

@Deprecated
public class JavaScriptInterface {
}
