/*
 * Hosts a JS-bridge WebView in a vertical LinearLayout, below a title bar that starts hidden and
 * an 8-pixel progress bar, and downloads APK files that pages link to. init builds the three
 * children in order, applies the WebView settings, registers the bridge SDK and installs the
 * chrome, page and download clients. Page events keep mUrl current, set the title text and show or
 * hide the title bar. An APK link goes to dealDownload, which enqueues an okdownload task, reports
 * start, progress and end to the page through commWebViewSDK, and opens the finished file. Page
 * script calls back through TAHandler to store reward data or to close the hosting activity.
 */
package com.qs.magic.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.qs.magic.sdk.R;
import com.qs.magic.sdk.activity.BrowserActivity;
import com.qs.magic.sdk.util.AppUtil;
import com.qs.magic.sdk.util.CommonUtils;
import com.qs.magic.sdk.x5.jsbridge.ComWebjsSdk;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MagicBrowserLayout extends LinearLayout {

    /**
     * Set once in init. Callbacks test it for null and cast it to Activity, so the layout must be
     * built with an Activity context, or init throws ClassCastException when it creates
     * ComWebjsSdk.
     */
    private Context mContext = null;

    public BridgeWebView mWebView = null;

    /**
     * Last string the page passed to TAHandler.reward. It is written on the WebView's JavaScript
     * thread and stays null until the page calls reward.
     */
    private String mData;

    /**
     * Bridge SDK bound to the hosting activity and this WebView. The download listener sends
     * download state to the page through callWebDownloadJs on it.
     */
    public ComWebjsSdk commWebViewSDK;

    //标题栏
    private TextView mTextView = null;
    //标题栏控件
    private View mBrowserControllerView = null;
    //标题栏返回键
    private ImageButton mGoBackBtn = null;

    /**
     * Progress bar height. applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the
     * bar is 8 physical pixels high at any screen density.
     */
    private int mBarHeight = 8;

    //当前url
    private String mUrl;

    public String getData() {
        return mData;
    }

    public MagicBrowserLayout(Context context) {
        super(context);
        init(context);
    }

    public MagicBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    //标题栏返回监听
    private View.OnClickListener mClickListener;

    public void setOnBackClickListener(View.OnClickListener onClickListener) {
        mClickListener = onClickListener;
    }

    //加载进度条
    private ProgressBar mProgressBar = null;

    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);

        //标题栏
        mBrowserControllerView = LayoutInflater.from(mContext).inflate(R.layout.layout_magic_browser_controller, null);
        mGoBackBtn = mBrowserControllerView.findViewById(R.id.browser_controller_back);
        mTextView = mBrowserControllerView.findViewById(R.id.browser_controller_title);
        // Back first walks the WebView's history. The outside listener runs only when there is
        // nothing to go back to, for example on the first page loaded.
        mGoBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canGoBack()) {
                    goBack();
                    return;
                }

                if (mClickListener != null) {
                    mClickListener.onClick(view);
                }
            }
        });
        // Hidden until onPageFinished decides, so the bar does not flash in for pages that keep it
        // hidden.
        mBrowserControllerView.setVisibility(GONE);
        addView(mBrowserControllerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        //加载进度条
        mProgressBar = (ProgressBar) LayoutInflater.from(mContext).inflate(R.layout.layout_magic_progress_horizontal, null);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mBarHeight, getResources().getDisplayMetrics()));

        //webview
        mWebView = new BridgeWebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes a TAHandler instance to page script under the global name TAHandler. Only its
        // @JavascriptInterface methods can be called from the page.
        mWebView.addJavascriptInterface(new TAHandler(), "TAHandler");

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages cannot read local files through file URLs.
        settings.setAllowFileAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may not load HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        commWebViewSDK = new ComWebjsSdk((Activity) mContext, mWebView);
        // The bridge is registered here, before the WebView is added and before any URL is loaded.
        commWebViewSDK.registerJsBridge();

        // Height 0 with weight 1 lets the WebView fill whatever height the title bar and progress
        // bar leave.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);

        addView(mWebView, params);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                if (mContext == null) {
                    return null;
                }
                return BitmapFactory.decodeResource(
                        mContext.getApplicationContext().getResources(),
                        R.drawable.video_poster);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // While the window is not translucent, the bar shows partial progress and hides at
                // 100. A translucent window keeps the bar hidden for every progress value.
                if (!mWindowIsTranslucent) {
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(GONE);
                    } else {
                        mProgressBar.setVisibility(VISIBLE);
                        mProgressBar.setProgress(newProgress);
                    }
                } else {
                    mProgressBar.setVisibility(GONE);
                }
            }
        });

        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Tracks redirects and in-page navigations, so getUrl reports the page actually
                // loading and not only the one passed to loadUrl.
                mUrl = url;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                mUrl = url;
                if (mWebView != null) {
                    String title = mWebView.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // Titles of 9 or more characters become their first 7 characters plus an
                        // ellipsis. "ABCDEFGHIJ" (10 characters) shows as "ABCDEFG...", and an
                        // 8-character title shows whole. An empty title leaves the previous text
                        // in place.
                        if (title.length() >= 9) {
                            mTextView.setText(title.substring(0, 7) + "...");
                        } else {
                            mTextView.setText(title);
                        }
                    }
                    // The bar is shown for an empty URL or any URL without the magicVideoSDK
                    // marker, and hidden only when the URL contains it.
                    if (TextUtils.isEmpty(mUrl) || (!TextUtils.isEmpty(mUrl) && !mUrl.contains("magicVideoSDK"))) {
                        showBrowserController();
                    } else {
                        hideBrowserController();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Delegates to BridgeWebViewClient, which handles the bridge's own URLs. Other
                // URLs load in this WebView.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load instead of proceeding, so a page with a
                // certificate error does not load.
                handler.cancel();
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // dealDownload saves the file as an APK and hands it to the installer: only APKs go.
                if (AppUtil.APK_MIME_TYPE.equals(mimetype)) {
                    dealDownload(url);
                }
            }
        });

    }

    /**
     * Downloads the APK at url into the "magic" download folder. It enqueues the task only if the
     * same task is not already running. Listener callbacks come on the UI thread because of
     * setAutoCallbackToUIThread.
     */
    private void dealDownload(final String url) {
        if (CommonUtils.isEmpty(url)) {
            return;
        }

        if (!CommonUtils.isEmpty(url)) {
            // The file name is the MD5 hex of the URL plus ".apk", so repeated clicks on one URL
            // target the same file. setPassIfAlreadyCompleted(false) makes a finished file
            // download again instead of being skipped.
            DownloadTask task = new DownloadTask.Builder(url, CommonUtils.getDownLoadPath("magic"), EncryptUtils.encryptMD5ToString(url) + ".apk")
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(false)
                    .setAutoCallbackToUIThread(true)
                    .setMinIntervalMillisCallbackProcess(300)
                    .build();
            task.addTag(1, EncryptUtils.encryptMD5ToString(url));
            StatusUtil.Status status = StatusUtil.getStatus(task);
            // A task for the same URL and file that is still running is not enqueued a second
            // time. The user only sees a toast.
            if (status != StatusUtil.Status.RUNNING) {
                // Single-element array so the anonymous listener can update it. It adds up the
                // bytes fetched across every fetchProgress call and is reset in taskEnd.
                final long[] tempIncreaseBytes = {0};
                task.enqueue(new com.liulishuo.okdownload.DownloadListener() {
                    @Override
                    public void taskStart(@NonNull final DownloadTask task) {
                        // Each callback stops early if the context is gone or the activity is
                        // finishing, so nothing is reported to a page being torn down.
                        if (mContext == null) {
                            return;
                        } else {
                            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                                return;
                            }
                        }
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Tells the page the download has started, with zero bytes and
                                // zero total.
                                commWebViewSDK.callWebDownloadJs(url, 0, 0, 0, 0);
                                ToastUtils.showShort("开始下载");
                            }
                        });
                    }

                    @Override
                    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void downloadFromBeginning(@NonNull final DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
                    }

                    @Override
                    public void downloadFromBreakpoint(@NonNull final DownloadTask task, @NonNull BreakpointInfo info) {
                    }

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                    }

                    @Override
                    public void connectEnd(@NonNull final DownloadTask task, final int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

                    }

                    @Override
                    public void fetchProgress(@NonNull final DownloadTask task, int blockIndex, final long increaseBytes) {
                        if (mContext == null) {
                            return;
                        } else {
                            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                                return;
                            }
                        }
                        // The total length comes from the task's current breakpoint info, and is 0
                        // while that info is not yet available.
                        BreakpointInfo currentInfo = StatusUtil.getCurrentInfo(task);
                        // Running total, for example fetch increments of 1000 and then 2000 bytes
                        // report 3000 against the total length.
                        tempIncreaseBytes[0] += increaseBytes;
                        if (commWebViewSDK != null) {
                            commWebViewSDK.callWebDownloadJs(url, tempIncreaseBytes[0], currentInfo != null ? currentInfo.getTotalLength() : 0, 0, 1);
                        }
                    }

                    @Override
                    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

                    }

                    @Override
                    public void taskEnd(@NonNull final DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                        if (mContext == null) {
                            return;
                        } else {
                            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                                return;
                            }
                        }
                        // Cleared so that a later run of this listener starts counting from zero.
                        tempIncreaseBytes[0] = 0;
                        if (task != null) {
                            task.cancel();
                        }
                        Log.d("MagicOkDownloadhandler", cause != null ? "cause=" + cause.name() : "cause");
                        Log.d("MagicOkDownloadhandler", realCause != null ? "realCause=" + realCause.getMessage() : "realCause");
                        if (cause != null) {
                            // Cause names are matched with contains. A SAME_TASK_BUSY end is
                            // ignored, while ERROR and COMPLETED each report a different state
                            // value to the page.
                            if (cause.name().contains(EndCause.SAME_TASK_BUSY.name())) {

                            } else if (cause.name().contains(EndCause.ERROR.name())) {
                                if (commWebViewSDK != null) {
                                    commWebViewSDK.callWebDownloadJs(url, 100, 100, 5, 0);
                                }
                            } else if (cause.name().contains(EndCause.COMPLETED.name())) {
                                if (commWebViewSDK != null) {
                                    commWebViewSDK.callWebDownloadJs(url, 100, 100, 2, 0);
                                }
                                ToastUtils.showShort("下载完成");
                                // After completion the file is looked up again by the same
                                // MD5-based name used when the task was built.
                                File apkFile = CommonUtils.checkFileExit("magic", EncryptUtils.encryptMD5ToString(url) + ".apk");
                                if (apkFile != null && apkFile.exists()) {
                                    // The file is renamed with a "tm" suffix before it is opened.
                                    // If the renamed file cannot be found again, nothing is
                                    // opened.
                                    boolean renamesuc = FileUtils.rename(apkFile, EncryptUtils.encryptMD5ToString(url) + "tm.apk");
                                    if (renamesuc) {
                                        File renamedFile = CommonUtils.checkFileExit("magic", EncryptUtils.encryptMD5ToString(url) + "tm.apk");
                                        if (renamedFile != null && renamedFile.exists()) {
                                            if (commWebViewSDK != null) {
                                                commWebViewSDK.callWebDownloadJs(url, 100, 100, 3, 0);
                                            }
                                            AppUtil.openFile(mContext, renamedFile);
                                        }
                                    } else {
                                        // If the rename fails, the page is still told and the file
                                        // is opened under its original name.
                                        if (commWebViewSDK != null) {
                                            commWebViewSDK.callWebDownloadJs(url, 100, 100, 3, 0);
                                        }
                                        AppUtil.openFile(mContext, apkFile);
                                    }
                                }
                            }
                        }
                    }
                });


            } else {
                // Shown when a task for the same file is already running.
                ToastUtils.showShort("下载中...");
            }
        }
    }

    /**
     * Sets mUrl before loading, so getUrl returns the requested URL until onPageStarted replaces
     * it.
     */
    public void loadUrl(String url) {
        mUrl = url;
        mWebView.loadUrl(url);
    }

    public boolean canGoBack() {
        if (mWebView != null) {
            return mWebView.canGoBack();
        } else {
            return false;
        }
    }

    public boolean canGoForward() {
        if (mWebView != null) {
            return mWebView.canGoForward();
        } else {
            return false;
        }
    }

    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void destroy() {

        // Destroys the WebView and removes all child views, but leaves mWebView set. Later calls
        // such as canGoBack still reach the destroyed instance, so call this last.
        if (mWebView != null) {
            mWebView.destroy();
            removeAllViews();
        }
    }

    public void goForward() {
        if (mWebView != null) {
            mWebView.goForward();
        }
    }

    public WebView getWebView() {
        return mWebView != null ? mWebView : null;
    }

    public void hideBrowserController() {
        if (mBrowserControllerView != null) {
            mBrowserControllerView.setVisibility(GONE);
        }
    }

    public void showBrowserController() {
        if (mBrowserControllerView != null) {
            mBrowserControllerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Package-visible flag that onProgressChanged reads on every progress update. When true, the
     * progress bar stays hidden.
     */
    boolean mWindowIsTranslucent = false;


    /**
     * Object bound into page script. Its methods run on the WebView's JavaScript thread, not the
     * UI thread.
     */
    public class TAHandler {

        @JavascriptInterface
        public void reward(String data) {
            mData = data;
        }

        @JavascriptInterface
        public void close() {
            // The UI work is posted with runOnUiThread because this method is called from the
            // JavaScript thread. The cast inside requires the host to be a BrowserActivity.
            if (mContext == null) {
                return;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BrowserActivity) mContext).finishPage();
                }
            });

        }

    }

}
