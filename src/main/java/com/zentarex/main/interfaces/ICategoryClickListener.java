/*
 * Receives the category that was tapped in a category list.
 */
package com.zentarex.main.interfaces;

import com.iconnect.packet.pts.CategoryItem;

public interface ICategoryClickListener {
	public void onCategoryCliecked(CategoryItem item);
}
