package com.zentarex.main.fragments;

/**
 * One category's themes (CATEGORY_ITEM, SERVER_TYPE) under a title bar with the category's name:
 * the server's list for that category, as AddMoreFragment lists a search.
 */
public class CategoryDetaileFragment extends AddMoreFragment {
}
