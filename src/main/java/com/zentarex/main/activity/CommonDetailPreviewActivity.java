/*
 * Shows a swipeable preview of a theme's images and drives the share and download flows for that
 * theme. onCreate reads an image URL array, a start page and a ThemeItem from the intent extras,
 * then builds the pager only after the first layout pass, so page heights are known when images
 * are sized. The download button runs required-package checks, then an optional HD/custom variant
 * popup, then a request or download popup. DownloadPopup reports back through
 * onDownloadPopupEvent, which either unpacks a clock zip and opens the clock setting screen or
 * hands an APK to the installer. Results from both screens return through onActivityResult, keyed
 * by request code, and mThemeItem and mServerType are read throughout.
 */
package com.zentarex.main.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarex.clock.ClockThemeSettingActivity;
import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.main.interfaces.IEventListener;
import com.zentarex.main.popup.BottomPopup;
import com.zentarex.main.popup.CustomPopup;
import com.zentarex.main.popup.DownloadPopup;
import com.zentarex.main.popup.FriendSharePopup;
import com.zentarex.main.popup.RequestPopup;
import com.zentarex.main.popup.ThemeApplyPopup;
import com.zentarex.network.ServerList;
import com.zentarex.util.Analytics;
import com.zentarex.util.BrowserUtil;
import com.zentarex.util.CommonRequired;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.FileDownloader;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.PTSSchemeParser;
import com.zentarex.util.ShareApps;
import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemePath;
import com.iconnect.packet.pts.VipHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Registers itself as the DownloadPopup listener, so download outcomes come back to
 * onDownloadPopupEvent and onRequestVip.
 */
public class CommonDetailPreviewActivity extends BaseActivity implements DownloadPopup.OnDownLoadPopupListener {

    private Intent mIntent;

    /**
     * Item being previewed, set once in onCreate; when it is missing onCreate finishes and returns
     * before the buttons are wired, so the click paths can read it without a null check.
     */
    private ThemeItem mThemeItem;

    /**
     * Cleared by checkUninstallPkg whenever the server type has an uninstall list.
     */
    private boolean mbPassUninstallPkgFromUser = false;

    /**
     * Request codes that let onActivityResult tell the installer's return apart from the clock
     * setting screen's.
     */
    private static final int REQUEST_INSTALL_THEME = 102;
    private static final int REQUEST_CLOCK_APPLY = 307;

    private ViewPager mViewPager;
    private LinearLayout mMinidotContainer;
    private TextView mTvTitle;

    /**
     * Copied from the item so it can be passed as the "title" extra to the clock setting screen.
     */
    private String mThemeTitle;

    /**
     * Web install pages opened instead of a market link when the missing required package belongs
     * to server type "golauncher" or "golocker".
     */
    private static final String URL_GOLAUNCHER = "http://zhushou.360.cn/detail/index/soft_id/2034?recrefer=SE_D_Go桌面";
    private static final String URL_GOLOCKER = "http://zhushou.360.cn/detail/index/soft_id/1441?recrefer=SE_D_GO锁屏";
    /**
     * Server type of the item; it keys the CommonRequired package maps, the share link and the
     * clock-zip branch after download.
     */
    private String mServerType;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.view_theme_prev );

        mViewPager = (ViewPager) findViewById( R.id.pager );
        mTvTitle = (TextView) findViewById( R.id.txt_title );
        mMinidotContainer = (LinearLayout) findViewById( R.id.minidot_container );

        mIntent = getIntent();
        if( mIntent != null ) {
            final String[] urls = mIntent.getExtras().getStringArray( "IMAGE_URL" );
            final int pos = mIntent.getExtras().getInt( "POSITION" );
            mThemeItem = (ThemeItem) mIntent.getExtras().getSerializable( "THEME_ITEM" );

            if( mThemeItem == null ) {
                finish();
                return;
            }
            mServerType = mThemeItem.serverType;
            mThemeTitle = mThemeItem.title;

            // Without image URLs there is nothing to page through, so the activity backs out; the
            // button listeners below are still attached.
            if( urls == null ) {
                onBackPressed();
            } else {
                final View rootView = findViewById( R.id.rootView );
                // The adapter is deferred to the first global layout because instantiateItem sizes
                // each image from mViewPager.getHeight(), which is zero before layout.
                ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
                if( viewTreeObserver.isAlive() ) {
                    viewTreeObserver.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first keeps the adapter from being rebuilt on
                            // every later layout pass.
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener( this );

                            ThemePrevAdapter adapter = new ThemePrevAdapter( urls );
                            mViewPager.setAdapter( adapter );
                            // ViewPager clamps the position to the adapter range, so an
                            // out-of-range "POSITION" lands on the first or last page.
                            mViewPager.setCurrentItem( pos );

                            if( mThemeItem.title != null ) mTvTitle.setText( mThemeItem.title );

                            // A single image gets no indicator dots.
                            if( adapter.getCount() > 1 ) {
                                initMiniDot();
                            }
                        }
                    } );
                }
            }
        } else {
            onBackPressed();
        }

        // Slide-in animation that onBackPressed mirrors with the right-hand pair.
        overridePendingTransition( R.anim.trans_left_in, R.anim.trans_left_out );

        findViewById( R.id.btn_download ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                checkRatePopup();
            }
        } );
        findViewById( R.id.btn_share ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                themeShare();
            }
        } );
    }

    /**
     * Goes straight to startThemeDownload, so a download click runs the package checks and variant
     * choice immediately.
     */
    private void checkRatePopup() {
        startThemeDownload();

    }

    /**
     * Builds the share text on a worker thread and then shows the share popup on the UI thread.
     * The text is the share_theme_detail_direct string formatted with the title, followed by
     * URL_THEME_PREVIEW filled with the item id and server type, then a blank line.
     */
    private void themeShare() {
        Analytics.send( getBaseContext(), "theme", Analytics.ID_ACTION_CLICK_SHARE_THEME_BTN );
        new Thread( new Runnable() {

            @Override
            public void run() {
                final StringBuilder sb = new StringBuilder();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put( "serverType", mServerType );
                map.put( "themeId", String.valueOf( mThemeItem.id ) );
                PTSSchemeParser.createLink( "detail", map );
                try {
                    // The same preview URL goes into the shared text and is passed separately to
                    // the two channels that take a link and title.
                    final String previewUrl = String.format( ServerList.URL_THEME_PREVIEW, mThemeItem.id, mThemeItem.serverType );
                    sb.append( getString( R.string.share_theme_detail_direct, mThemeItem.title ) );
                    sb.append( previewUrl );
                    sb.append( "\r\n\r\n" );

                    runOnUiThread( new Runnable() {

                        @Override
                        public void run() {
                            FriendSharePopup popup = new FriendSharePopup();
                            // The text is handed to ShareApps before the popup appears, so the
                            // channel handlers below can share it without receiving it again.
                            ShareApps.shareText( sb.toString(), ShareApps.SHARE_THEME );
                            popup.showPopup( CommonDetailPreviewActivity.this, getString( R.string.friend_shared_theme ), 0, new IEventListener() {

                                @Override
                                public void onIEvent( int id ) {
                                    // Each popup event id maps to one share channel plus an
                                    // analytics event tagged with that channel; ids not listed are
                                    // ignored.
                                    switch( id ) {
                                        case 902:
                                            ShareApps.shareMessage( CommonDetailPreviewActivity.this );
                                            Analytics.send( getBaseContext(), "MESSAGE", Analytics.ID_ACTION_CLICK_SHARE_THEME );
                                            break;
                                        case 403:
                                            ShareApps.shareWeibo( CommonDetailPreviewActivity.this );
                                            Analytics.send( getBaseContext(), "WEIBO", Analytics.ID_ACTION_CLICK_SHARE_THEME );
                                            break;
                                        case 401:
                                            ShareApps.shareWechat( api, CommonDetailPreviewActivity.this, previewUrl, mThemeItem.title );
                                            Analytics.send( getBaseContext(), "WECHAT", Analytics.ID_ACTION_CLICK_SHARE_THEME );
                                            break;
                                        case 402:
                                            ShareApps.shareMoment( api, CommonDetailPreviewActivity.this, previewUrl, mThemeItem.title );
                                            Analytics.send( getBaseContext(), "MOMENT", Analytics.ID_ACTION_CLICK_SHARE_THEME );
                                            break;
                                        case 906:
                                            ShareApps.copyClipboard( CommonDetailPreviewActivity.this );
                                            Analytics.send( getBaseContext(), "CLIPBOARD", Analytics.ID_ACTION_CLICK_SHARE_THEME );
                                            break;
                                        case 905:
                                            ShareApps.shareEtc( CommonDetailPreviewActivity.this );
                                            Analytics.send( getBaseContext(), "ETC", Analytics.ID_ACTION_CLICK_SHARE_THEME );
                                            break;
                                    }
                                }
                            } );
                        }
                    } );
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
        } ).start();
    }


    /**
     * Adds one 4dp square dot with 4dp left and right margins per page, so at density 2 each dot
     * is 8px with 8px on each side, and hooks page changes to keep the highlighted dot in step.
     */
    private void initMiniDot() {

        int count = mViewPager.getAdapter().getCount();
        for( int i = 0; i < count; i++ ) {
            View dot = new View( this );
            dot.setBackgroundResource( R.drawable.selector_minidot_main_banner );
            dot.setSelected( i == 0 ? true : false );

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( DisplayHelper.PxFromDp( this, 4 ), DisplayHelper.PxFromDp( this, 4 ) );
            params.rightMargin = DisplayHelper.PxFromDp( this, 4 );
            params.leftMargin = DisplayHelper.PxFromDp( this, 4 );
            mMinidotContainer.addView( dot, params );
        }

        mViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected( int position ) {
                setSelectMinidot( position );
            }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {}

            @Override
            public void onPageScrollStateChanged( int state ) {}
        } );
        // setCurrentItem ran before this listener existed, so the dot for the start page is
        // selected explicitly here rather than left on the first dot.
        setSelectMinidot( mViewPager.getCurrentItem() );
    }

    /**
     * Clears every dot and then selects the one at idx; for an idx with no child, getChildAt
     * returns null and no dot stays selected. Exceptions are swallowed.
     */
    public void setSelectMinidot( int idx ) {
        try {
            if( mMinidotContainer != null ) {
                int count = mMinidotContainer.getChildCount();
                for( int i = 0; i < count; i++ ) {
                    View iv = mMinidotContainer.getChildAt( i );
                    if( iv != null ) mMinidotContainer.getChildAt( i ).setSelected( false );
                }

                if( mMinidotContainer.getChildAt( idx ) != null ) mMinidotContainer.getChildAt( idx ).setSelected( true );
            }
        } catch( Exception e ) {}
    }

    @Override
    public void onBackPressed() {
        // The right-hand animations reverse the left-slide entry used in onCreate.
        super.onBackPressed();
        overridePendingTransition( R.anim.trans_right_in, R.anim.trans_right_out );
    }

    /**
     * One page per image URL; each page is a freshly inflated view used as its own key.
     */
    private class ThemePrevAdapter extends PagerAdapter {

        private String[] imgUrl;

        public ThemePrevAdapter( String[] imgUrl ) {
            this.imgUrl = imgUrl;
        }

        @Override
        public int getCount() {
            // A null array yields zero pages rather than an exception.
            return imgUrl == null ? 0 : imgUrl.length;
        }

        @Override
        public Object instantiateItem( ViewGroup container, final int position ) {

            View view = LayoutInflater.from( getBaseContext() ).inflate( R.layout.view_theme_preview, null );

            Log.d( "tag", "사이즈 " + mViewPager.getHeight() );

            // 20dp is taken off the pager height so the scaled image leaves a margin.
            final int gabH = DisplayHelper.PxFromDp( getBaseContext(), 20 );

            final ImageView iv = (ImageView) view.findViewById( R.id.thumb );
            try {
                // Only the file name is URL-encoded, so the slashes and host in the directory part
                // survive. URLEncoder turns a space into "+", which is swapped for "%20": "my
                // theme.jpg" becomes "my%20theme.jpg".
                String encurl = FilenameUtils.getFullPath( imgUrl[position] ) + URLEncoder.encode( FilenameUtils.getName( imgUrl[position] ), "utf-8" ).replace( "+", "%20" );

                ImageManager3.getInstance( CommonDetailPreviewActivity.this ).loadFullSizeImage( encurl, new ImageManager3.OnloadImageCompleteListener() {

                    @Override
                    public void onLoadImageComplete( Bitmap bitmap ) {
                        if( bitmap != null ) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
                            // Height is the pager height minus the gap and width keeps the
                            // bitmap's aspect ratio in integer math: a 1000px pager at density 2
                            // gives 960px, and a 720x1280 bitmap then gets 960*720/1280 = 540px
                            // width.
                            lp.height = mViewPager.getHeight() - gabH;
                            lp.width = lp.height * bitmap.getWidth() / bitmap.getHeight();
                            iv.setLayoutParams( lp );
                            iv.setImageBitmap( bitmap );
                        }
                    }
                } );

                addRecycleView( iv );
            } catch( Exception e ) {}

            container.addView( view );
            return view;
        }

        @Override
        public boolean isViewFromObject( View v, Object o ) {
            // Pages are their own keys, so identity comparison matches the view returned by
            // instantiateItem.
            return v == (View) o;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object ) {
            container.removeView( (View) object );
        }
    }

    /**
     * Returns false and shows a prompt at the first missing package, true when none is missing. An
     * item-specific package in stringExtra3 is checked first, and only when stringExtra2 is
     * non-null and stringExtra3 non-blank; otherwise the server type's list from CommonRequired is
     * scanned in order.
     */
    private boolean checkRequiredPkg() {

        if( mThemeItem.stringExtra2 != null && mThemeItem.stringExtra3 != null && mThemeItem.stringExtra3.trim().length() != 0
                && !VipHelper.isAppExist( getBaseContext(), mThemeItem.stringExtra3 ) ) {
            CustomPopup.showPopup( this, 103, null, getString( R.string.ask_check_need_app ), getAdHeight(), new CustomPopup.OnCustomPopupListener() {

                @Override
                public void onConfirm( int id ) {
                    // With no install URL, confirming opens the market page for the package named
                    // in stringExtra3.
                    showRequiredAppCheckDialog( null, null, mThemeItem.stringExtra3, false );
                    BottomPopup.hidePopup();
                }

                @Override
                public void onCancel() {

                }
            } );
            return false;
        } else {

            String[] requiredPkgs = CommonRequired.requiredPkgMap.get( mServerType );
            if( requiredPkgs != null ) {
                for( final String pkg : requiredPkgs ) {
                    if( !VipHelper.isAppExist( getBaseContext(), pkg ) ) {
                        CustomPopup.showPopup( this, 103, null, getString( R.string.ask_check_need_app ), mServerType, getAdHeight(), new CustomPopup.OnCustomPopupListener() {

                            @Override
                            public void onConfirm( int id ) {
                                // The server type decides whether a fixed web page or the market
                                // link for the package is opened.
                                if( "golauncher".equals( mServerType ) ) {
                                    showRequiredAppCheckDialog( pkg, URL_GOLAUNCHER, pkg, true );
                                } else if( "golocker".equals( mServerType ) ) {
                                    showRequiredAppCheckDialog( pkg, URL_GOLOCKER, pkg, true );
                                } else {
                                    showRequiredAppCheckDialog( pkg, null, pkg, true );
                                }
                                BottomPopup.hidePopup();
                            }

                            @Override
                            public void onCancel() {

                            }
                        } );
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true in every case; its only effect is clearing mbPassUninstallPkgFromUser when the
     * server type has an uninstall list.
     */
    private boolean checkUninstallPkg() {

        String[] uninstallPkgs = CommonRequired.uninstallPkgMap.get( mServerType );
        if( uninstallPkgs != null ) {
            if( mbPassUninstallPkgFromUser ) {
                mbPassUninstallPkgFromUser = false;
            }
        }
        return true;
    }

    private boolean checkRelatedPkgBeforeDownload() {
        // The && short-circuits, so the uninstall check runs only once every required package is
        // present.
        return checkRequiredPkg() && checkUninstallPkg();
    }

    /**
     * Picks the variant popup from the item's flags: popup 141 when both HD and custom variants
     * exist, 140 for HD only, 142 for custom only, and with neither it goes straight to a standard
     * download. Popup id 1 starts the HD download and id 3 the standard one; other ids do nothing.
     */
    private void startThemeDownload() {
        if( checkRelatedPkgBeforeDownload() ) {
            CustomPopup.OnCustomPopupListener listener = new CustomPopup.OnCustomPopupListener() {

                @Override
                public void onConfirm( int id ) {
                    if( id == 1 ) {
                        startDownloadProcess( true );
                    } else if( id == 3 ) {
                        startDownloadProcess( false );
                    }
                }

                @Override
                public void onCancel() {}
            };

            // exitHDTheme is a nullable reference, and null counts as no HD variant.
            if( mThemeItem.exitHDTheme != null && mThemeItem.exitHDTheme ) {
                if( mThemeItem.exitCustomTheme ) {
                    CustomPopup.showPopup( this, 141, "", "", mServerType, getAdHeight(), listener );
                } else {
                    CustomPopup.showPopup( this, 140, "", "", mServerType, getAdHeight(), listener );
                }
            } else {
                if( mThemeItem.exitCustomTheme ) {
                    CustomPopup.showPopup( this, 142, "", "", mServerType, getAdHeight(), listener );
                } else {
                    startDownloadProcess( false );
                }
            }
        }
    }

    /**
     * A given installUrl takes priority; otherwise a market URI is built from pkgName. appName is
     * not used, and both isDefaultApp cases open the same market URI.
     */
    public void showRequiredAppCheckDialog( final String appName, final String installUrl, final String pkgName, final boolean isDefaultApp ) {
        if( installUrl != null ) {
            BrowserUtil.openBrowser( getBaseContext(), installUrl );
        } else {
            String url = "market://details?id=" + pkgName;

            if( isDefaultApp == false ) {
                BrowserUtil.openBrowser( getBaseContext(), url );
            } else {
                BrowserUtil.openBrowser( getBaseContext(), url );
            }
        }
    }

    private void startDownloadProcess( final boolean isHDTheme ) {
        downloadTheme( isHDTheme );
    }

    /**
     * Chooses between installing a file and a web download. When both fileName and stringExtra1
     * are non-blank, RequestPopup lets the user pick: choice 0 is a web download and choice 1 a
     * file download, the latter only when point is 0. Otherwise only items with point 0 proceed;
     * e.g. blank fileName, non-blank stringExtra1, point 0 and not HD give a web download.
     */
    public void downloadTheme( final boolean isHDTheme ) {
        boolean isWebDownload = false;

        // 파일이름이 없음은 설치파일이 없음을 의미한다.
        if( mThemeItem.fileName == null || mThemeItem.fileName.trim().length() == 0 ) {
            // 웹페이지 주소가 있으면 웹 다운로드 이다.
            if( mThemeItem.stringExtra1 != null && mThemeItem.stringExtra1.trim().length() != 0 ) {
                isWebDownload = true;
            }
        }

        // A non-blank fileName together with a non-blank stringExtra1 means both an install file
        // and a web page exist, so the user chooses between them. Request type 401 is used when
        // the item has a point cost.
        if( mThemeItem.fileName != null && mThemeItem.fileName.trim().length() != 0 && ( mThemeItem.stringExtra1 != null && mThemeItem.stringExtra1.trim().length() != 0 ) ) {
            int reqType = 400;
            if( mThemeItem.point != 0 ) {
                reqType = 401;
            }
            RequestPopup.showPopup( this, reqType, getAdHeight(), new RequestPopup.OnRequestListener() {

                @Override
                public void OnRequested( int id ) {
                    switch( id ) {
                        case 0:
                            startDownloadProgress( isHDTheme, true );
                            break;

                        case 1:
                            if( mThemeItem.point == 0 ) {
                                startDownloadProgress( isHDTheme, false );
                            }
                            break;
                    }
                }
            } );
        } else {
            if( mThemeItem.point == 0 ) {
                // An HD download is forced to the file path even when the item only has a web
                // page.
                if( isHDTheme ) {
                    isWebDownload = false;
                }
                startDownloadProgress( isHDTheme, isWebDownload );
            }
        }
    }

    /**
     * Opens the download popup with this activity as listener, downloading under "data/<package
     * name>/apk_download". A null item only produces a network toast.
     */
    private void startDownloadProgress( boolean isHDTheme, boolean isWebDownload ) {
        if( mThemeItem == null ) {
            Toast.makeText( getBaseContext(), R.string.network_unstable, Toast.LENGTH_SHORT ).show();
            return;
        }
        DownloadPopup dp = new DownloadPopup();
        dp.showPopup( this, 0, mThemeItem, mServerType, "data/" + getPackageName() + "/apk_download", false, isHDTheme, isWebDownload, false, getAdHeight(), this );
    }

    @Override
    public void onDownloadPopupEvent( int id, String path ) {
        switch( id ) {
            case DownloadPopup.DOWNLOAD_SUCCESS:
                if( "pts_clock".equals( mServerType ) ) {
                } else if( "pts_cleaner".equals( mServerType ) ) {
                }

                // The download count is updated before the file is handled, so it is recorded even
                // if installing or unpacking fails afterwards.
                FileDownloader.updateDownloadCount( getBaseContext(), mThemeItem );

                // A clock theme arriving as a zip is copied into the clock theme folder and
                // unpacked, then the setting screen opens with a folder name derived from the
                // downloaded path. If the copy returns null, nothing further happens and the
                // bottom popup stays open.
                if( "pts_clock".equals( mServerType ) && path.contains( ".zip" ) ) {
                    Log.d( "tag", "theme Path " + path );
                    String copyPath = ThemePath.copyFile( path, ThemePath.THEME_PATH_PTS_CLOCK );

                    if( copyPath != null ) {
                        ThemePath.unZipTheme( mServerType, copyPath );
                        try {
                            Thread.sleep( 500 );
                        } catch( Exception e ) {}

                        Intent i = new Intent( getBaseContext(), ClockThemeSettingActivity.class );
                        i.putExtra( "folderName", ThemePath.getOnlyFileName( path ) );
                        if( mThemeTitle != null ) {
                            i.putExtra( "title", mThemeTitle );
                        }
                        startActivityForResult( i, REQUEST_CLOCK_APPLY );
                        BottomPopup.hidePopup();
                    }
                } else {
                    // Every other download is handed to the system installer as an APK through
                    // ACTION_VIEW with the package-archive MIME type; if no activity can handle
                    // it, a toast is shown instead.
                    try {
                        File input = new File( path );
                        Intent intent = new Intent( Intent.ACTION_VIEW );
                        intent.setDataAndType( Uri.fromFile( input ), "application/vnd.android.package-archive" );
                        PackageManager pm = getPackageManager();
                        // Read from the archive itself, so it describes the downloaded package;
                        // getPackageArchiveInfo returns null for a file it cannot parse.
                        mDownloadedThemePackageInfo = pm.getPackageArchiveInfo( input.getAbsolutePath(), 0 );
                        startActivityForResult( intent, REQUEST_INSTALL_THEME );
                        BottomPopup.hidePopup();
                    } catch( Exception e ) {
                        Toast.makeText( getBaseContext(), R.string.not_found_processable_activity, Toast.LENGTH_SHORT ).show();
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    @Override
    public void onRequestVip() {

    }

    private PackageInfo mDownloadedThemePackageInfo;

    /**
     * Its callback consumes no message and returns false, so a message sent to it leads to nothing
     * in this class.
     */
    private Handler mApplyTheme = new Handler( new Handler.Callback() {

        @Override
        public boolean handleMessage( Message msg ) {
            return false;
        }
    } );

    /**
     * Created during activity construction, so it runs on the main thread and can show the clock
     * apply popup directly.
     */
    private Handler themeApplyHander = new Handler( new Handler.Callback() {

        @Override
        public boolean handleMessage( Message msg ) {

            ThemeApplyPopup.showPopup( CommonDetailPreviewActivity.this, ThemeApplyPopup.TYPE_CLOCK_NO_WIDGET, getAdHeight() );

            return false;
        }
    } );

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if( REQUEST_INSTALL_THEME == requestCode ) {
            // Fires 200ms after the installer returns, whatever resultCode it gave.
            mApplyTheme.sendEmptyMessageDelayed( 0, 200 );
        } else if( REQUEST_CLOCK_APPLY == requestCode && resultCode == RESULT_OK ) {
            if( data != null ) {
                boolean noWidget = data.getBooleanExtra( "no_widget", false );
                if( noWidget ) {
                    themeApplyHander.sendEmptyMessage( 0 );
                }
            }
        }
    }

    /**
     * Only defers to the base class; nothing is registered here or released in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
