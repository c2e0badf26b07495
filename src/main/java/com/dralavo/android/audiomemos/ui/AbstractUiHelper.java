/*
 * Abstract, package-private base type that declares no members and adds no behavior.
 */
package com.dralavo.android.audiomemos.ui;

abstract class AbstractUiHelper
{
}
