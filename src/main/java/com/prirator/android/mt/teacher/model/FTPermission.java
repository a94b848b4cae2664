/*
 * Serializable type with no fields or methods of its own.
 */
package com.prirator.android.mt.teacher.model;

import java.io.Serializable;

public class FTPermission implements Serializable {
}
