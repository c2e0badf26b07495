/*
 * Groups one Product with the icon and three text views that display it; the fields are public and
 * set directly.
 */
package com.dralavo.android.audiomemos.util;

import android.widget.ImageView;
import android.widget.TextView;

class ProductItemHolder {
	public Product product;
	public ImageView icon;
	public TextView title;
	public TextView subtitle;
	public TextView detail;
}
