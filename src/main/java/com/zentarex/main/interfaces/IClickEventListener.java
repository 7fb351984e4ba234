package com.zentarex.main.interfaces;

/**
 * Set on a theme list page by its host; the page calls no member of it.
 */
public interface IClickEventListener {
}
