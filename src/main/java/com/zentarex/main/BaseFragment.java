/*
 * Base for the shop's fragments, giving them shared navigation, result passing, view recycling,
 * progress dialogs and background server requests. Navigation helpers check the hosting activity's
 * class name against stored strings and only act when it is the main shop activity. sendRequest
 * keeps at most one tracked request: each call cancels the previous task, runs the new one in the
 * background and posts its result to a Handler. Views registered with addRecycleView are recycled
 * when the view hierarchy is destroyed.
 */
package com.zentarex.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zentarex.main.adapter.ThemeCategoryAdapter;
import com.zentarex.main.adapter.ThemeRecyclerAdapter;
import com.zentarex.main.interfaces.ICategoryClickListener;
import com.zentarex.main.interfaces.ISendThemeListener;
import com.zentarex.main.interfaces.SendThemeItemListener;
import com.zentarex.network.PTSSession;
import com.zentarex.util.RecycleUtils;
import com.iconnect.packet.pts.CategoryItem;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.ThemeItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>{
	private ISendThemeListener mlistener;
	private SendThemeItemListener sendThemeItemListener;
	private ICategoryClickListener mCategoryListener;
	public int mRequestCode = -1;
	public Bundle mSavedBundle;
	public boolean mIsStartFragmentForResult = false;
	
    public int getAdHeight() {
    	return 0;
    }

	/**
	 * Task started by the last sendRequest call, kept so the next call or cancelSentRequest can
	 * cancel it.
	 */
	private AsyncTask<?, ?, ?> mCurrentSentTask;
    /**
     * Weak references, so registering a view here does not keep it alive; an entry whose view was
     * already collected hands null to recursiveRecycle.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    /**
     * Recycles every registered view and then empties the list, so a second call does nothing
     * until new views are added.
     */
    public void recycle() {
        try {
            for (WeakReference<View> ref: mRecycleList) {
                RecycleUtils.recursiveRecycle(ref.get());
            }
            mRecycleList.clear();
        } catch (Exception e) {
            // ignore
        }
    }

    public void addRecycleView(View v) {
        try {
            mRecycleList.add(new WeakReference<View>(v));
        } catch (Exception e) {
            // ignore
        }
    }	
	    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Any menu item, not just the home button, is treated as a back press before the default
	 * handling runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		getActivity().onBackPressed();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 다른 Fragment로 할때 사용한다. 
	 * @param fragment
	 * @param bundle
	 */
	public void moveFragment(Class<?> fragment, Bundle bundle){
		// Removes the current fragment before switching, unlike startFragment, which only
		// switches.
		if(this.getActivity().getClass().getName().equals( PTS_MAIN)){
			PhoneThemeShopMainActivity activity = (PhoneThemeShopMainActivity) getActivity();
			activity.removeFragment();
			activity.changedFragment(fragment, bundle);
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles whatever root view the fragment still has, then asks for garbage collection;
		// failures are swallowed.
		try {
			RecycleUtils.recursiveRecycle(getView());
			System.gc();
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void onDestroyView() {
		// Runs before super so the registered views are recycled while the fragment still holds
		// them.
		recycle();		
		super.onDestroyView();
	}

	/**
	 * BackPressed에 대해
	 * 각각 처리하고 싶은 경우 true로 리턴하면 된다. false로 리턴하는경우 
	 * PhoneThemeShopMainActivity에서 처리하게 된다. 
	 * 
	 * @return
	 */
	public boolean handleOnBackPressed(){
		//기본은 super를 호출하지 않는다. 
		return false;
	};
	
	public static ArrayList<String> getDummyData() {
		return BaseActivity.getDummyData();
	}
	
	public void showProgressDialog() {
		try {
			((BaseActivity)getActivity()).showProgressDialog();
		} catch (Exception e) {
			
		}
	}

	public void hideProgressDialog() {
		try {
			((BaseActivity)getActivity()).hideProgressDialog();
		} catch (Exception e) {
			
		}
	}	
	
	protected int getActionBarSize() {
		Activity activity = getActivity();
		int actionBarHeight = 0;
		if (null != activity) {
			TypedValue typedValue = new TypedValue();
			int[] actionBarSizeAttr = new int[]{android.R.attr.actionBarSize};
			int indexOfAttrActionBarSize = 0;
			// Reads the theme's action bar size; the -1 default is what comes back when the
			// attribute has no value.
			TypedArray a = activity.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
			actionBarHeight = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
			a.recycle();			
		}
		return actionBarHeight;
	}

	protected int getScreenHeight() {
		Activity activity = getActivity();
		int screenHeight = 0;
		if (null == activity) 
			return screenHeight;
		View mainview = activity.findViewById(android.R.id.content);
		// The content view's height is 0 until it has been laid out, so early calls get 0.
		screenHeight = mainview.getHeight();		
		return screenHeight;
	}

	protected void setDummyData(ListView list) {
		ArrayAdapter<String> adapter = null;
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, getDummyData());
		list.setAdapter(adapter);
	}


	
	protected void setCateogryAdatper(RecyclerView recyclerView, CategoryItem[] categoryItems, String serviceType, View headerView, ICategoryClickListener listener) {
		ThemeCategoryAdapter adapter = new ThemeCategoryAdapter(getActivity(), categoryItems, serviceType, headerView);
		// Wraps the caller's listener so each category click is forwarded to it unchanged.
		adapter.setOnCategoryListener(new ICategoryClickListener() {
			@Override
			public void onCategoryCliecked(CategoryItem item) {
				listener.onCategoryCliecked(item);
			}
		});	
		recyclerView.setAdapter(adapter);
	}
	
	protected void setCommonAdapter(RecyclerView recyclerView, ThemeItem[] themeItems, View headerView, int loadType, boolean isMarket,ISendThemeListener listener) {
	      ThemeRecyclerAdapter adapter = new ThemeRecyclerAdapter(getActivity(), themeItems, headerView, isMarket, loadType);
	      // Forwards each send event to the caller's listener with the same array, item and
	      // position.
	      adapter.setISendThemeListener(new ISendThemeListener() {
			@Override
			public void onSendTheme(ThemeItem[] items, ThemeItem item, int position) {
				listener.onSendTheme(items, item, position);
			}
		});
	      recyclerView.setAdapter(adapter);		
	}

	public void onFragmentResult(int requestCode,int result, Bundle savedBundle){
		
	}
	
	/**
	 * Stores the result code in mRequestCode, copies the bundle into the activity's own intent and
	 * sets it as the activity result; the activity is closed only when bFinish is true.
	 */
	public void setFragmentResult(int result, Bundle savedBundle,boolean bFinish){
		this.mRequestCode = result;
		this.mSavedBundle = savedBundle;
		Intent intent = this.getActivity().getIntent();
		intent.putExtras(mSavedBundle);
		getActivity().setResult(mRequestCode,intent);
		if(bFinish){
			this.getActivity().finish();
		}
	}
	
	/**
	 * Unlike setFragmentResult, the activity result is set only when both the intent and the
	 * bundle are non-null, but the back press that follows always happens.
	 */
	public void setResult(int result, Bundle savedBundle){
		this.mRequestCode = result;
		this.mSavedBundle = savedBundle;
		Intent intent = this.getActivity().getIntent();
		if(intent != null){
			if(mSavedBundle != null){
				intent.putExtras(mSavedBundle);
				getActivity().setResult(mRequestCode, intent);
			}
		}
		getActivity().onBackPressed();
	}
	
	public void startFragment(Class<?> fragment, Bundle savedBundle){
		// Only the main shop activity switches fragments; in the default fragment activity, or any
		// other host, the call does nothing.
		if(this.getActivity().getClass().getName().equals(  PTS_MAIN)){
			PhoneThemeShopMainActivity activity = (PhoneThemeShopMainActivity) getActivity();
			activity.changedFragment(fragment, savedBundle);
		}
		else if(this.getActivity().getClass().getName().equals(PTS_DEFAULT_ACTIVITY)){
			
		}
	}
	
	/**
	 * Records the request code and the for-result flag before switching, so they are already set
	 * on this fragment when the new one starts.
	 */
	public void startFragmentForResult(Class<?> fragment, Bundle savedBundle, int requestCode){
		mIsStartFragmentForResult = true;
		mRequestCode = requestCode; 
		startFragment(fragment,savedBundle);
	}
	
	public void startFragmentForAnimation(Class<?> fragment, Bundle savedBundle){
		if(this.getActivity().getClass().getName().equals(  PTS_MAIN)){
			PhoneThemeShopMainActivity activity = (PhoneThemeShopMainActivity) getActivity();
			// Adds the fragment on top with left-slide animations instead of replacing it.
			activity.addFragment(fragment, savedBundle, R.anim.trans_left_in,R.anim.trans_left_out);
		}
	}		
	
	public void cancelSentRequest() {
		if (null != mCurrentSentTask) {
			mCurrentSentTask.cancel(true);
		}
	}
	
	/**
	 * Synchronized so two callers cannot interleave the cancel and the store of mCurrentSentTask.
	 * Shows the progress dialog first, then cancels any earlier task so only the newest request
	 * reaches its handler.
	 */
	public synchronized void sendRequest(final String serverUrl, final Object req, final Handler resultHandler) {
		showProgressDialog();// 서버로부터 결과가 넘어오는 시간 동안 프로그래스바 띄우기
		cancelSentRequest();
		
		AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected Object doInBackground(Void... arg0) {
				// Any network or packet failure is printed and turned into a null result, so the
				// handler gets msg.obj == null instead of an exception.
				try {
					Packet<?> resData = PTSSession.sendPacket(serverUrl, new Packet<Object>(req));
					return resData.getData();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;		
			}			
			
			@Override
			protected void onPostExecute(final Object result) {
				// A cancelled task delivers nothing to its handler, and its progress dialog is
				// left for the newer request to hide.
				if (!isCancelled()) {
					// The dialog is hidden 100 ms later, after the result message has been sent.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
						}
					}, 100);
					if (null != resultHandler) {
						Message msg = resultHandler.obtainMessage();
						msg.obj = result;
						resultHandler.sendMessage(msg);
					}
				}
			}
		};
		mCurrentSentTask = task;
		task.execute((Void)null);
	}
	
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Returns null, so no loader is created unless an extending class overrides this.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		
	}
	
    /**
     * Full class names compared with getActivity().getClass().getName() to pick the navigation
     * behaviour.
     */
    private final String PTS_MAIN = "com.zentarex.main.PhoneThemeShopMainActivity";
    private final String PTS_DEFAULT_ACTIVITY = "com.zentarex.main.DefaultFragmentActivity";

    
    public ThemeItem getThemeItem(ThemeItem item){
    	return item;
    }
}
