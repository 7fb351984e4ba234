/*
 * Lets the user pick up to a caller-set number of gallery images and returns their file paths to
 * the caller. On creation it reads every image row from the media store and groups the rows by
 * parent folder name. It then builds one preview slot per allowed pick and shows a one-column
 * folder list in a shared grid. Tapping a folder swaps the same grid to a three-column list of
 * that folder's files, and back returns to the folder list while mCategoryMode is false. Tapping a
 * file writes its path into the first empty slot and finishes with the path array as the
 * "image_path" result.
 */
package com.zentarex.main.sticker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarex.main.R;
import com.zentarex.main.TitleBar;
import com.zentarex.util.BitmapHelper;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.RecycleUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectActivity extends Activity{

	/**
	 * Intent extra key read in onCreate; when the extra is absent the default is 1, so both slot
	 * arrays get length 1.
	 */
	public static final String MAX_COUNT= "max_count";

	/**
	 * filePath holds the DATA column and idx the media store _ID parsed from the same row; idx is
	 * what the micro-thumbnail lookup needs.
	 */
	private static class ImageInfo {
		Long idx;
		String filePath;
	}
	
	private static class ImageFolderInfo {
		String folderName;
		ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
	}
	
	/**
	 * Filled once by getImageInfo, in the order each folder is first seen; folder adapter
	 * positions index straight into this list, so it must not be reordered while that adapter is
	 * shown.
	 */
	private ArrayList<ImageFolderInfo> mImageFolderList = new ArrayList<ImageFolderInfo>();
	
	private GridView mGridView;
	private DisplayMetrics mDisplayMetrics;
	
	private TextView mTextPictureSelect;
	private LinearLayout mLayoutPicturePreview;
	/**
	 * Both slot arrays are sized to mMaxCount in onCreate and share indices; a null path marks an
	 * empty slot.
	 */
	private String[] mSelectImagePath = null;
	private View[] mSelectImageView;
	
	/**
	 * True while the grid shows folders; onBackPressed uses it to decide between leaving and going
	 * back to the folder list.
	 */
	private boolean mCategoryMode = true;
	private int mMaxCount = 1;
	/**
	 * Last slot touched, set by the slot and close-button handlers and by a file pick.
	 */
	private int mCurrentPos = 0;
	
	/**
	 * Truncates toward zero, so with density 2.0, 1.4dp gives 2 and 0dp gives 0.
	 */
	public int PxFromDp(float dp) {
	    return (int) (getResources().getDisplayMetrics().density * dp);
	}
	
	@Override
	public void onBackPressed() {
		if(mCategoryMode) {
			super.onBackPressed();
		}else {
			initFolderList();
		}
	}
	@Override
	protected void onDestroy() {
		// Tracked views are recycled first, then the whole decor tree; exceptions from either step
		// are swallowed so super.onDestroy is still reached.
		recycle();
		try{
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
			System.gc();
		}catch(Exception e) {
			
		}
		super.onDestroy();
	}
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	public void recycle() {
		try {
			for(WeakReference<View> ref: mRecycleList) {
				RecycleUtils.recursiveRecycle(ref.get());
			}
			// Clearing after the walk keeps a later call from revisiting the same views.
			mRecycleList.clear();
		}catch(Exception e) {
			
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);

        TitleBar topTitle = new TitleBar(this);

        FrameLayout layoutTitle = (FrameLayout)findViewById(R.id.title_layout);
		layoutTitle.addView(topTitle);

		topTitle.setTitleName(getString(R.string.title_select_picture));
		
		Intent i = getIntent();
		if( i != null ) {
			mMaxCount = i.getIntExtra(MAX_COUNT, 1);
		}
				
		// The arrays must exist before init, because initPictureSelect and setImageSelectInfo
		// index them from 0 to mMaxCount - 1.
		mSelectImagePath = new String[mMaxCount];
		mSelectImageView = new View[mMaxCount];
				
		mTextPictureSelect = (TextView)findViewById(R.id.status_text);
		mLayoutPicturePreview = (LinearLayout)findViewById(R.id.layout_image_select);
		mDisplayMetrics = getResources().getDisplayMetrics();

		mGridView = (GridView)findViewById(R.id.gridView);
		init();
		
		findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The array always has mMaxCount entries, and any slot left empty is passed back
				// as null.
				Intent intent = new Intent();				
				intent.putExtra("image_path", mSelectImagePath);				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * Folders must be loaded before initFolderList builds an adapter over them, and the slot
	 * arrays must be filled before the count text reads them.
	 */
	private void init() {
		getImageInfo();
		initPictureSelect();
		setImageSelectInfo();
		initFolderList();
	}
	
	private void checkAndSelectImage() {
		for(int i=0; i<mMaxCount; i++) {
			
		}
	}
	private void initPictureSelect() {
		for(int i=0; i<mMaxCount; i++) {
			// Each slot carries its index as a tag on itself and on its close button, so one
			// anonymous listener per view can tell which slot was hit.
			mSelectImageView[i] = LayoutInflater.from(this).inflate(R.layout.image_select_item, null);
			mSelectImageView[i].setTag(Integer.valueOf(i));
			mSelectImageView[i].findViewById(R.id.btn_close).setTag(Integer.valueOf(i));
			mSelectImageView[i].findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing clears the path and thumbnail and hides the button; the next file
					// pick still fills the lowest empty slot, whatever mCurrentPos holds.
					int i = (Integer)v.getTag();
					mSelectImagePath[i] = null;
			    	
			        ImageView view = (ImageView)mSelectImageView[i].findViewById(R.id.thumb);
			        view.setImageDrawable(null);
			        
			        v.setVisibility(View.GONE);		
			        mCurrentPos = i;
				}
			});
			mSelectImageView[i].setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					int i = (Integer)v.getTag();
					mCurrentPos = i;
				}
			});
			mLayoutPicturePreview.addView(mSelectImageView[i]);
			try{
				mRecycleList.add(new WeakReference<View>(mSelectImageView[i]));
			}catch(Exception e) {}
		}
	}

	private void initFolderList() {
		mCategoryMode = true;
		mGridView.setNumColumns(1);
		ImageFolderListAdapter adapter = new ImageFolderListAdapter();
		mGridView.setAdapter(adapter);
	}
	
	// groups all images by the name of their parent folder
	private void getImageInfo() {
		ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
		imageList = getAllShownImagesPath(this);
		for (ImageInfo s : imageList) {
			File f = new File(s.filePath);		
			// Only the last path segment is compared, so /a/Camera/x.jpg and /b/Camera/y.jpg land
			// in the same group; each image scans the folder list linearly.
			String folderName = f.getParentFile().getName();
			boolean isExist = false;
			for(int i=0; i<mImageFolderList.size(); i++) {
				ImageFolderInfo info = mImageFolderList.get(i);
				if( info.folderName.equals(folderName)) {
					isExist = true;
					info.imageList.add(s);
					break;
				}
			}
			if( !isExist ) {
				ImageFolderInfo folderInfo = new ImageFolderInfo();
				folderInfo.folderName = folderName;
				folderInfo.imageList.add(s);
				mImageFolderList.add(folderInfo);
			}
		}
	}
	

    private void setImageSelectInfo() {
    	// Counts non-null slots, so with three slots and one picked the format receives (1, 3).
    	int nCount = 0;
    	for(int i=0; i<mMaxCount; i++) {
    		if( mSelectImagePath[i] != null ) {
    			nCount++;
    		}
    	}
		mTextPictureSelect.setText(String.format(getResources().getText(R.string.select_picture_image).toString(),
				nCount, mMaxCount));
    }
    
	public void loadPictureImageList(final int position) {
		// Flipping the mode first makes back return to the folder list instead of leaving.
		mCategoryMode = false;
		mGridView.setNumColumns(3);

		// position is the tapped folder row, which indexes mImageFolderList directly.
		ImageFileListAdapter adapter = new ImageFileListAdapter(mImageFolderList.get(position));
		mGridView.setAdapter(adapter);
	}

	
	// Method for getting all images in phone

	public ArrayList<ImageInfo> getAllShownImagesPath(Activity activity) {
		Uri uri;
		Cursor cursor;
		int column_index_data, column_index_id;
		String PathOfImage = null;
		ArrayList<ImageInfo> listOfAllImages = new ArrayList<ImageInfo>();

		uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		
		// A null result from the provider would throw at the column lookup.
		cursor = activity.getContentResolver().query(uri, projection, null,
				null, null);

		// getColumnIndexOrThrow throws IllegalArgumentException when a column is not in the
		// result, rather than returning -1.
		column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		column_index_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

		// walk the rows in reverse order
		if (cursor.moveToLast()) {
			do {
				PathOfImage = cursor.getString(column_index_data);

				String idx = cursor.getString(column_index_id);
				try {
					ImageInfo info = new ImageInfo();
					info.filePath = PathOfImage;
					// A row whose id does not parse as a long is skipped; because the walk runs
					// last to first, each folder lists images in reverse of the provider's row
					// order.
					info.idx = Long.parseLong(idx);
					listOfAllImages.add(info);
				}catch(Exception e) {
					
				}
			} while (cursor.moveToPrevious());
		}
		cursor.close();
		return listOfAllImages;
	}
	

    private Bitmap getThumbnail(ImageInfo info) {
    	return BitmapHelper.loadScaledBitmapFromPath(this, info.filePath, 160, 160);
    }
    
    @SuppressWarnings("deprecation")
	private Bitmap getThumbnail(long id) {
	      ContentResolver contentResolver = getContentResolver();
	      String[] projection = { MediaStore.Images.Media.DATA };
	      Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                                         projection, MediaStore.Images.Media._ID + "=?",
	                                         new String[] { String.valueOf(id) }, null);
	      Bitmap bitmap = null;
	      if ((cursor != null) && (cursor.getCount() > 0)) {
	         cursor.moveToFirst();
	         String filepath = cursor.getString(0);
	         // The cursor is closed on both branches, here after reading the path or below when it
	         // has no rows.
	         cursor.close();
	    	 int rotate = 0;
	    	 // rotate the thumbnail to match the EXIF orientation of the image
	         try {
			      ExifInterface exif = new ExifInterface(filepath);
			      // An IOException while reading EXIF leaves rotate at 0, so the thumbnail is
			      // still fetched, just unrotated.
			      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			      if( orientation != ExifInterface.ORIENTATION_UNDEFINED) {
				      switch(orientation) {
				      case ExifInterface.ORIENTATION_ROTATE_90:
				    	  rotate = 90;
				    	  break;
				      case ExifInterface.ORIENTATION_ROTATE_180:
				    	  rotate = 180;
				    	  break;
				      case ExifInterface.ORIENTATION_ROTATE_270:
				    	  rotate = 270;
				    	  break;
				      }
			      }
		    	 } catch (IOException e) {
		         }
	             bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
	             if( rotate != 0 && bitmap != null) {
	            	 Matrix matrix = new Matrix();
	            	 matrix.setRotate(rotate);
	            	 // A provider without a thumbnail gives null, which stays null. The source is
	            	 // recycled only after the rotated copy exists.
	            	 Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	            	 bitmap.recycle();
	            	 bitmap = bmp;
	             }	
	         } else if (cursor != null) {
	            cursor.close();
	         }
	      return bitmap;
	}
    
    /**
     * Cached in the row's tag so a reused row skips findViewById.
     */
    private class ViewHolder {
	    ImageView thumb;
	}
    
	public class ImageFileListAdapter extends BaseAdapter {
		private ImageFolderInfo mImageFileInfo;
		
		public ImageFileListAdapter(ImageFolderInfo info) {
			mImageFileInfo = info;
		}
		
		@Override
		public int getCount() {
			
			return mImageFileInfo.imageList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			ViewHolder holder;
			if( convertView == null) {
				row = LayoutInflater.from(PictureSelectActivity.this).inflate(R.layout.image_file_list_item, null);
			    holder = new ViewHolder();
			    holder.thumb = (ImageView)row.findViewById(R.id.thumb);
			    // Three equal square cells from the screen width, e.g. 1080 px wide gives 360 px
			    // cells, since PxFromDp(0.0f) is 0.
			    int size = (mDisplayMetrics.widthPixels - PxFromDp(0.0f))/3;
			    ViewGroup.LayoutParams param = holder.thumb.getLayoutParams();
			    param.width = size;
			    param.height = size;
			    holder.thumb.setLayoutParams(param);
			    
				row.setTag(holder);
			}else {
				row = convertView;
			    holder = (ViewHolder)row.getTag();
			    // A reused row drops its old picture first so it does not flash before the loader
			    // fills the view.
			    holder.thumb.setImageDrawable(null);
			}
			
			
			final ImageInfo info = mImageFileInfo.imageList.get(position);
			
			ImageView thumb = holder.thumb;
			try{
				// Every getView call adds another weak reference, so the list grows with scrolling
				// until recycle clears it.
				mRecycleList.add(new WeakReference<View>(thumb));
			}catch(Exception e) {}
			    ImageManager3.getInstance(PictureSelectActivity.this).displayImageNodelay(Uri.decode(Uri.fromFile(new File(info.filePath)).toString()), thumb);
			row.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
				    
					// Fills the lowest-index empty slot, e.g. [a, null, null] puts the path in
					// slot 1; when every slot is full nothing is replaced, yet the activity still
					// finishes with the array as it stands.
					for(int i=0; i<mSelectImagePath.length; i++) {
						
						if( mSelectImagePath[i] == null ) {
							mCurrentPos = i;
							mSelectImagePath[mCurrentPos] = info.filePath;
	
					        ImageView view = (ImageView)mSelectImageView[mCurrentPos].findViewById(R.id.thumb);
					        view.setImageBitmap(getThumbnail(info.idx));
					        
					        mSelectImageView[mCurrentPos].findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
	
					        
							break;
						}
					}
					Intent intent = new Intent();				
					intent.putExtra("image_path", mSelectImagePath);				
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return row;
		}
		
	}
	
	public class ImageFolderListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {			
			return mImageFolderList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = null;
			if( convertView == null) {
				row = LayoutInflater.from(PictureSelectActivity.this).inflate(R.layout.image_folder_list_item, null);
			}else {
				row = convertView;
				ImageView thumb = (ImageView)row.findViewById(R.id.thumb);
				 thumb.setImageDrawable(null);
			}			
			// A folder is only created together with its first image, so the get(0) below always
			// finds one.
			final ImageFolderInfo folderInfo = mImageFolderList.get(position);

			String title = folderInfo.folderName;
			String imgCount = "("+ folderInfo.imageList.size()+")" ;
			
			TextView titleText = (TextView)row.findViewById(R.id.title);
			titleText.setText(title);
			TextView countText = (TextView)row.findViewById(R.id.txt_picture_count);
			countText.setText(imgCount);

			ImageView thumb = (ImageView)row.findViewById(R.id.thumb);

			  ImageManager3.getInstance(PictureSelectActivity.this).displayImageNodelay(Uri.decode(Uri.fromFile(new File(folderInfo.imageList.get(0).filePath)).toString()), thumb);

			try{
				mRecycleList.add(new WeakReference<View>(thumb));
			}catch(Exception e) {}
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Rebuilds the grid as this folder's file list through loadPictureImageList.
					loadPictureImageList(position);
				}
			});
			return row;
		}
		
	}
	
}
