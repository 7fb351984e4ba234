package com.zentarex.main.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.iconnect.packet.pts.CategoryItem;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.Request;
import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemeTag;
import com.zentarex.network.PTSSession;
import com.zentarex.network.ServerList;
import com.zentarex.user.AccountManager;

import java.util.HashMap;

/**
 * Loads one request family from the content server; the loader id names the family. The result
 * is the answer's data (null when the request failed):
 * <ul>
 * <li>902 new / 903 hot / 801 one category's themes, newest first / 701-708 lists, odd ids newest
 * first and even ids most downloaded first, of all (701/702), free (703/704), paid (705/706) or
 * VIP (707/708) themes: ThemeItem[]</li>
 * <li>1101 the themes the args bundle names by THEME_TAG, MAKER_ID, PTS_USER_IDX, themeId
 * (package), KEYWORD (search) or CATEGORY_ITEM: ThemeItem[]</li>
 * <li>901 recommend rows: Result.ThemeRecommendList; 1103 category tabs: Result.ThemeSimpleList</li>
 * <li>1100/1200 detail: Result.ThemeDetailInfo; 905 like / 906 unlike: "0" on success</li>
 * <li>1000 start-up data: Result.StartInfo; 1300 count a download: the new count as a String</li>
 * </ul>
 */
public class CommonLoader extends AsyncTaskLoader<Object> {

	private final int mId;
	private final String mServerType;
	private ThemeItem mThemeItem;
	private String mUserIdx;
	private CategoryItem mCategoryItem;
	private Bundle mArgs;
	private Object mResult;

	public CommonLoader(Context context, int id, String serverType) {
		super(context);
		mId = id;
		mServerType = serverType;
	}

	public CommonLoader(Context context, int id, ThemeItem item, String serverType) {
		this(context, id, serverType);
		mThemeItem = item;
	}

	public CommonLoader(Context context, int id, ThemeItem item, String serverType, String userIdx) {
		this(context, id, item, serverType);
		mUserIdx = userIdx;
	}

	public CommonLoader(Context context, int id, ThemeItem item, String serverType, CategoryItem category) {
		this(context, id, item, serverType);
		mCategoryItem = category;
	}

	public CommonLoader(Context context, int id, String serverType, Bundle args) {
		this(context, id, serverType);
		mArgs = args;
	}

	@Override
	protected void onStartLoading() {
		// A kept result is delivered again at once with no new request, for example after a
		// configuration change.
		if (mResult != null) {
			deliverResult(mResult);
		} else {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(Object data) {
		// The result is kept even while the loader is stopped, so onStartLoading can hand it over
		// later.
		mResult = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		// After a reset, the next start loads again.
		mResult = null;
	}

	@Override
	public Object loadInBackground() {
		Request req = new Request(mServerType);
		HashMap<String, String> p = req.params;
		if ((mId >= 701 && mId <= 708) || mId == 801 || mId == 902 || mId == 903 || mId == 1101) {
			p.put("req", "list");
			// For example, 702, 704 and 903 get "hot", while 701, 801, 902 and 1101 get "new".
			p.put("order", mId == 903 || (mId < 800 && mId % 2 == 0) ? "hot" : "new");
			if (mId >= 703 && mId <= 708) {
				// 701 and 702 send no price.
				p.put("price", mId <= 704 ? "free" : mId <= 706 ? "paid" : "vip");
			}
			if (mCategoryItem != null) {
				p.put("category", String.valueOf(mCategoryItem.id));
			}
			if (mArgs != null) {
				// Each key is sent only when present, and several may combine in one request. A
				// CATEGORY_ITEM here replaces any category put above.
				putArg(p, "tag", mArgs.get("THEME_TAG") instanceof ThemeTag ? ((ThemeTag) mArgs.get("THEME_TAG")).tag_name : null);
				putArg(p, "maker", mArgs.get("MAKER_ID"));
				putArg(p, "user_idx", mArgs.get("PTS_USER_IDX"));
				putArg(p, "package", mArgs.get("themeId"));
				putArg(p, "keyword", mArgs.get("KEYWORD"));
				Object c = mArgs.get("CATEGORY_ITEM");
				putArg(p, "category", c instanceof CategoryItem ? ((CategoryItem) c).id : null);
			}
		} else if (mId == 901) {
			p.put("req", "recommend");
		} else if (mId == 1103) {
			p.put("req", "category");
		} else if (mId == 1000) {
			p.put("req", "start");
		} else if (mId == 1100 || mId == 1200 || mId == 905 || mId == 906 || mId == 1300) {
			// These requests need a theme; without one nothing is sent and the result is null.
			if (mThemeItem == null) {
				return null;
			}
			p.put("req", mId == 905 ? "like" : mId == 906 ? "unlike" : mId == 1300 ? "download_count" : "detail");
			p.put("id", String.valueOf(mThemeItem.id));
			// An explicit userIdx wins over the signed-in user. If both are null, no user is sent.
			putArg(p, "user", mUserIdx != null ? mUserIdx : AccountManager.getUserId(getContext()));
		} else {
			// Any other id sends nothing.
			return null;
		}
		try {
			Packet<?> answer = PTSSession.sendPacket(ServerList.getUrlByServerType(mServerType), new Packet<Request>(req));
			return answer.getData();
		} catch (Exception e) {
			// Any failure, including a null answer, goes to the session's handler and is returned
			// as null.
			PTSSession.handleException(getContext(), e);
			return null;
		}
	}

	/**
	 * Null values are left out rather than sent as "null".
	 */
	private static void putArg(HashMap<String, String> p, String key, Object value) {
		if (value != null) {
			p.put(key, String.valueOf(value));
		}
	}
}
