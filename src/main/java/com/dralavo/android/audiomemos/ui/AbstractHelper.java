/*
 * Declares an empty abstract base class that has no members.
 */
package com.dralavo.android.audiomemos.ui;

abstract class AbstractHelper {
}
