package com.zentarex.main.interfaces;

/**
 * Held by BaseFragment; no caller uses a member of it.
 */
public interface SendThemeItemListener {
}
