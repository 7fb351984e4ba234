package com.zentarex.main.activity;

import com.zentarex.main.R;

/**
 * The themes of one full package (extra themeId, of any type), listed as TAGActivity lists a
 * tag's themes.
 */
public class PackageDetailActivity extends TAGActivity {

	/**
	 * Only the title differs, and the themeId extra reaches the loader unchanged.
	 */
	@Override
	protected String getTitleName() {
		return getString(R.string.title_full_package);
	}
}
