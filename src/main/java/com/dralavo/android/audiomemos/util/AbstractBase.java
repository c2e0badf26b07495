/*
 * Declares an empty, package-private abstract class with no members.
 */
package com.dralavo.android.audiomemos.util;

abstract class AbstractBase {
}
