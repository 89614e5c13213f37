/*
 * Bridges a BridgeWebView page to native Android features. registerJsBridge installs named
 * handlers that the page's JavaScript calls with a JSON string. Each handler parses that string
 * into a bean, does the work, and answers through its CallBackFunction with a Result of code, desc
 * and data, where data carries a separately serialised bean. The handlers cover an HTTP GET relay,
 * the SDK version and device details, opening or installing apps by package, filtering an app list
 * to the apps not installed, page navigation, and starting a package download. startVideoDown runs
 * that download with okdownload and pushes its stages back to the page through
 * callAppVideoDownloadProgressJs; the other public call* methods push events the same way. All of
 * them share the Activity and web view given to the constructor, and registerJsBridge must run
 * before the page can call any handler.
 */
package com.qs.magic.sdk.x5.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.qs.magic.sdk.activity.BrowserActivity;
import com.qs.magic.sdk.bean.AppDownLoadBean;
import com.qs.magic.sdk.bean.AppDownLoadProgressBean;
import com.qs.magic.sdk.bean.AppListInfoBean;
import com.qs.magic.sdk.bean.AppVideoDownLoadBean;
import com.qs.magic.sdk.bean.CommInfoBean;
import com.qs.magic.sdk.bean.H5GetBean;
import com.qs.magic.sdk.bean.JsCallBackBean;
import com.qs.magic.sdk.bean.JumpBean;
import com.qs.magic.sdk.bean.Result;
import com.qs.magic.sdk.bean.VersionInfoBean;
import com.qs.magic.sdk.bean.WebDownLoadBean;
import com.qs.magic.sdk.util.AppUtil;
import com.qs.magic.sdk.util.CommonUtils;
import com.qs.magic.sdk.util.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 调用js封装
 */
public class ComWebjsSdk {
    /**
     * Values of code in every Result sent to the page. CODE_SUCCESS only says that the bridge call
     * ran. Several handlers still send it with ok false in data, so the page must read data as
     * well. CODE_ERROR goes with a desc that joins a handler label, the fail text and a reason,
     * such as a parameter error or an exception message. The DESC_ strings are the matching desc
     * texts.
     */
    public static final String CODE_SUCCESS = "0000000";
    public static final String DESC_SUCCESS = "请求成功";
    public static final String CODE_FAIL = "8888888";
    public static final String DESC_FAIL = "请求失败";
    public static final String CODE_ERROR = "9999999";
    public static final String DESC_ERROE = "请求错误";
    /**
     * Web view that handlers are registered on and that every call* method sends its events to.
     */
    private BridgeWebView mBridgeWebView;
    /**
     * Host screen. It is the context for package, permission and file checks, the source of the
     * main thread for replies, and the start point for navigation. closeWeb and backWeb act on it
     * only when it is a BrowserActivity.
     */
    private Activity mActivity;
    private static final String TAG = "ComWebjsSdk";

    /**
     * Only stores both references; no handler exists on the web view until registerJsBridge runs.
     */
    public ComWebjsSdk(Activity mActivity, BridgeWebView mBridgeWebView) {
        this.mActivity = mActivity;
        this.mBridgeWebView = mBridgeWebView;
    }

    /**
     * Registers each handler once on the stored web view. Most handlers answer on every path,
     * using CODE_ERROR when data does not parse to a bean or an exception is thrown. routeJump,
     * closeWeb and backWeb send nothing when their Activity checks fail, so the page's callback
     * never fires in those cases.
     */
    public void registerJsBridge() {
        //GET请求
        mBridgeWebView.registerHandler("commGet", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBack) {
                // OkHttp answers on its own thread; the bridge takes answers on the main thread only.
                final CallBackFunction function = new CallBackFunction() {
                    @Override
                    public void onCallBack(final String data) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onCallBack(data);
                            }
                        });
                    }
                };
                try {
                    // Expects JSON with a url field. A null bean or an empty url gets the
                    // parameter-error reply below. A url that OkHttp cannot parse makes the
                    // Request builder throw, and the outer catch answers that case.
                    H5GetBean mH5GetBean = GsonUtil.GsonToBean(data, H5GetBean.class);
                    if (mH5GetBean != null && !CommonUtils.isEmpty(mH5GetBean.getUrl())) {
                        // A new client is built per call. The request is sent with enqueue, so the
                        // handler returns at once and the reply comes later from one of the two
                        // callbacks below.
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder().url(mH5GetBean.getUrl()).get().build();
                        Call call = client.newCall(request);
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Network failure. code is still CODE_SUCCESS and only ok false in
                                // data tells the page that the request did not go through.
                                Log.d(TAG, "onFailure: ");
                                //返给js响应结果
                                Result mResult = new Result();
                                mResult.setCode(CODE_SUCCESS);
                                mResult.setDesc(DESC_SUCCESS);
                                JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                                mJsCallBackBean.setOk(false);
                                mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                                function.onCallBack(GsonUtil.GsonString(mResult));
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read in full as a string. The HTTP status code is
                                // not checked, so only the body text decides ok.
                                String body = response.body().string();
                                Log.d(TAG, "onResponse: " + body);
                                // Plain case-sensitive substring test. A body such as
                                // {"status":"ok"} gives ok true, as does any text with those two
                                // lowercase letters in a row, while "OK" alone gives ok false.
                                if (body.contains("ok")) {
                                    //返给js响应结果
                                    Result mResult = new Result();
                                    mResult.setCode(CODE_SUCCESS);
                                    mResult.setDesc(DESC_SUCCESS);
                                    JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                                    mJsCallBackBean.setOk(true);
                                    mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                                    function.onCallBack(GsonUtil.GsonString(mResult));
                                } else {
                                    //返给js响应结果
                                    Result mResult = new Result();
                                    mResult.setCode(CODE_SUCCESS);
                                    mResult.setDesc(DESC_SUCCESS);
                                    JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                                    mJsCallBackBean.setOk(false);
                                    mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                                    function.onCallBack(GsonUtil.GsonString(mResult));
                                }
                            }
                        });
                    } else {
                        // A missing bean or an empty url is answered at once with CODE_ERROR, and
                        // no request is made.
                        Result mResult = new Result();
                        mResult.setCode(CODE_ERROR);
                        mResult.setDesc("commGet()" + DESC_FAIL + "参数错误");
                        function.onCallBack(GsonUtil.GsonString(mResult));
                    }

                } catch (Exception e) {

                    // Parse errors and exceptions from building or enqueuing the request land
                    // here. Exceptions inside the OkHttp callbacks are not caught by this block,
                    // since those callbacks run later on another thread.
                    Result mResult = new Result();
                    mResult.setCode(CODE_ERROR);
                    mResult.setDesc("startDownloadTask()" + DESC_FAIL + e.getMessage());
                    function.onCallBack(GsonUtil.GsonString(mResult));
                }
            }
        });


        //获取sdk版本
        mBridgeWebView.registerHandler("getVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers with a fixed version string in data. getCommInfo sends the same literal
                // as sdk_version, so the two must be changed together.
                Result mResult = new Result();
                mResult.setCode(CODE_SUCCESS);
                mResult.setDesc(DESC_SUCCESS);
                VersionInfoBean mVersionInfoBean = new VersionInfoBean();
                mVersionInfoBean.setVersionName("1.2.2.7");
                mResult.setData(GsonUtil.GsonString(mVersionInfoBean));
                function.onCallBack(GsonUtil.GsonString(mResult));
            }
        });
        //获取 机器信息
        mBridgeWebView.registerHandler("getCommInfo", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    // Each value is prefixed with an empty string, so a null from any lookup is
                    // sent as the text "null" rather than left out.
                    CommInfoBean mCommInfoBean = new CommInfoBean();
                    mCommInfoBean.setDevice_id("" + CommonUtils.getPesudoDeviceId(mActivity));
                    mCommInfoBean.setDevice_type("" + PhoneUtils.getPhoneType());
                    mCommInfoBean.setAndroid_id("" + CommonUtils.getAndroidId(mActivity));
                    mCommInfoBean.setConnection_type("" + NetworkUtils.getNetworkType());
                    mCommInfoBean.setBrand("" + Build.BRAND);
                    mCommInfoBean.setCarrior("" + NetworkUtils.getNetworkOperatorName());
                    // IMEI, IMSI and serial are read only when READ_PHONE_STATE has been granted;
                    // otherwise all three are sent as empty strings.
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        mCommInfoBean.setImei("" + PhoneUtils.getIMEI());
                        mCommInfoBean.setImsi("" + PhoneUtils.getIMSI());
                        mCommInfoBean.setSerial_no("" + PhoneUtils.getSerial());
                    } else {
                        mCommInfoBean.setImei("");
                        mCommInfoBean.setImsi("");
                        mCommInfoBean.setSerial_no("");
                    }
                    mCommInfoBean.setMac("" + DeviceUtils.getMacAddress());
                    // Sent as the negation of PhoneUtils.isPhone, so a device that reports itself
                    // as a phone gives "false".
                    mCommInfoBean.setIs_simulator("" + !PhoneUtils.isPhone());
                    mCommInfoBean.setModel("" + Build.MODEL);
                    mCommInfoBean.setOs_type("Android");
                    mCommInfoBean.setOs_version("" + Build.VERSION.RELEASE);
                    mCommInfoBean.setOrientation("" + ScreenUtils.getScreenRotation(mActivity));
                    mCommInfoBean.setUa("" + System.getProperty("http.agent"));
                    mCommInfoBean.setVendor("" + Build.MANUFACTURER);
                    mCommInfoBean.setDpi("" + ScreenUtils.getScreenDensityDpi());
                    // Width and height are joined with an asterisk; for example, 1080 and 2340
                    // give "1080*2340".
                    mCommInfoBean.setScreen_size(ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
                    mCommInfoBean.setVersion("" + Build.VERSION.RELEASE);
                    mCommInfoBean.setVersion_int("" + Build.VERSION.SDK_INT);
                    mCommInfoBean.setSdk_version("1.2.2.7");
                    mCommInfoBean.setSource("");
                    // Raw string stored in the "magic_sdk" preferences under KEY_SDK_AD_APP_LIST,
                    // or empty when that key is absent. It is passed through without being parsed.
                    mCommInfoBean.setLocalAppInfo("" + SPUtils.getInstance("magic_sdk").getString("KEY_SDK_AD_APP_LIST", ""));

                    //返给js响应结果
                    Result mResult = new Result();
                    mResult.setCode(CODE_SUCCESS);
                    mResult.setDesc(DESC_SUCCESS);
                    mResult.setData(GsonUtil.GsonString(mCommInfoBean));
                    function.onCallBack(GsonUtil.GsonString(mResult));
                } catch (Exception e) {
                    // Any exception from the lookups above turns the whole reply into CODE_ERROR
                    // with the exception message, so the page never gets partial device data.
                    Result mResult = new Result();
                    mResult.setCode(CODE_ERROR);
                    mResult.setDesc("openApp()" + DESC_FAIL + e.getMessage());
                    function.onCallBack(GsonUtil.GsonString(mResult));
                }
            }
        });
        // 打开应用
        mBridgeWebView.registerHandler("openApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Expects JSON with at least a package name. A null bean is answered as a
                    // parameter error.
                    AppDownLoadBean mAppDownLoadBean = GsonUtil.GsonToBean(data, AppDownLoadBean
                            .class);
                    if (mAppDownLoadBean != null) {
                        // When the package is installed, ok is the result of the launch attempt.
                        // When it is not installed, ok is false. Nothing is installed by this
                        // handler.
                        if (AppUtil.isAppInstall(mActivity, mAppDownLoadBean.getPackageName())) {
                            //打开应用
                            //返给js响应结果
                            Result mResult = new Result();
                            mResult.setCode(CODE_SUCCESS);
                            mResult.setDesc(DESC_SUCCESS);
                            JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                            mJsCallBackBean.setOk(AppUtil.openOtherApp(mActivity,
                                    mAppDownLoadBean.getPackageName()));
                            mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                            function.onCallBack(GsonUtil.GsonString(mResult));
                        } else {
                            //返给js响应结果
                            Result mResult = new Result();
                            mResult.setCode(CODE_SUCCESS);
                            mResult.setDesc(DESC_SUCCESS);
                            JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                            mJsCallBackBean.setOk(false);
                            mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                            function.onCallBack(GsonUtil.GsonString(mResult));
                        }
                    } else {
                        Result mResult = new Result();
                        mResult.setCode(CODE_ERROR);
                        mResult.setDesc("openApp()" + DESC_FAIL + "参数错误");
                        function.onCallBack(GsonUtil.GsonString(mResult));

                    }
                } catch (Exception e) {
                    Result mResult = new Result();
                    mResult.setCode(CODE_ERROR);
                    mResult.setDesc("openApp()" + DESC_FAIL + e.getMessage());
                    function.onCallBack(GsonUtil.GsonString(mResult));
                }
            }
        });
        //打开安装包
        mBridgeWebView.registerHandler("toInstallApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    AppDownLoadBean mAppDownLoadBean = GsonUtil.GsonToBean(data, AppDownLoadBean
                            .class);
                    if (mAppDownLoadBean != null) {
                        // Three outcomes, all with CODE_SUCCESS. An installed package gives ok
                        // true with no action. A package that is not installed but has a local
                        // file gives ok true and opens that file. A package with neither gives ok
                        // false.
                        if (!AppUtil.isAppInstall(mActivity, mAppDownLoadBean.getPackageName())) {
                            // The local file is looked up by the package name together with the
                            // name field from the request.
                            File f = CommonUtils.checkFileExit(mAppDownLoadBean.getPackageName(),
                                    mAppDownLoadBean.getName());
                            if (f != null && f.exists()) {
                                //安装应用
                                //返给js响应结果
                                Result mResult = new Result();
                                mResult.setCode(CODE_SUCCESS);
                                mResult.setDesc(DESC_SUCCESS);
                                JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                                mJsCallBackBean.setOk(true);
                                mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                                // The reply is sent before AppUtil.openFile runs, so the page's
                                // answer does not wait for the file to be opened.
                                function.onCallBack(GsonUtil.GsonString(mResult));
                                AppUtil.openFile(mActivity, f);
                            } else {
                                //返给js响应结果
                                Result mResult = new Result();
                                mResult.setCode(CODE_SUCCESS);
                                mResult.setDesc(DESC_SUCCESS);
                                JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                                mJsCallBackBean.setOk(false);
                                mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                                function.onCallBack(GsonUtil.GsonString(mResult));
                            }
                        } else {
                            //返给js响应结果
                            Result mResult = new Result();
                            mResult.setCode(CODE_SUCCESS);
                            mResult.setDesc(DESC_SUCCESS);
                            JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                            mJsCallBackBean.setOk(true);
                            mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                            function.onCallBack(GsonUtil.GsonString(mResult));
                        }
                    } else {
                        Result mResult = new Result();
                        mResult.setCode(CODE_ERROR);
                        mResult.setDesc("toInstallApp()" + DESC_FAIL + "参数错误");
                        function.onCallBack(GsonUtil.GsonString(mResult));
                    }
                } catch (Exception e) {
                    Result mResult = new Result();
                    mResult.setCode(CODE_ERROR);
                    mResult.setDesc("toInstallApp()" + DESC_FAIL + e.getMessage());
                    function.onCallBack(GsonUtil.GsonString(mResult));
                }
            }
        });
        //获取app安装状态
        mBridgeWebView.registerHandler("getAppState", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    AppDownLoadBean mAppDownLoadBean = GsonUtil.GsonToBean(data, AppDownLoadBean
                            .class);
                    if (mAppDownLoadBean != null) {
                        // appState in data is 2 when the package is installed, 1 when it is not
                        // installed but its file is found, and 0 when neither holds; ok is true in
                        // all three cases. For example, a finished download that has not been
                        // installed yet gives 1.
                        if (!AppUtil.isAppInstall(mActivity, mAppDownLoadBean.getPackageName())) {
                            //返给js响应结果
                            Result mResult = new Result();
                            mResult.setCode(CODE_SUCCESS);
                            mResult.setDesc(DESC_SUCCESS);
                            JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                            mJsCallBackBean.setOk(true);
                            File f = CommonUtils.checkFileExit(mAppDownLoadBean.getPackageName(),
                                    mAppDownLoadBean.getName());
                            if (f != null && f.exists()) {
                                mJsCallBackBean.setAppState(1);
                            } else {
                                mJsCallBackBean.setAppState(0);
                            }
                            mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                            function.onCallBack(GsonUtil.GsonString(mResult));

                        } else {
                            //返给js响应结果
                            Result mResult = new Result();
                            mResult.setCode(CODE_SUCCESS);
                            mResult.setDesc(DESC_SUCCESS);
                            JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                            mJsCallBackBean.setOk(true);
                            mJsCallBackBean.setAppState(2);
                            mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                            function.onCallBack(GsonUtil.GsonString(mResult));
                        }

                    } else {
                        Result mResult = new Result();
                        mResult.setCode(CODE_ERROR);
                        mResult.setDesc("getAppState()" + DESC_FAIL + "参数错误");
                        function.onCallBack(GsonUtil.GsonString(mResult));
                    }
                } catch (Exception e) {
                    Result mResult = new Result();
                    mResult.setCode(CODE_ERROR);
                    mResult.setDesc("getAppState()" + DESC_FAIL + e.getMessage());
                    function.onCallBack(GsonUtil.GsonString(mResult));
                }
            }
        });
        //检测是否安装某个应用
        mBridgeWebView.registerHandler("checkAppState", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    AppListInfoBean mAppListInfoBean = GsonUtil.GsonToBean(data, AppListInfoBean
                            .class);
                    // A null bean or an empty list is echoed back with CODE_SUCCESS rather than
                    // treated as a parameter error.
                    if (mAppListInfoBean == null || CommonUtils.isEmpty(mAppListInfoBean.getList())) {
                        //返给js响应结果
                        Result mResult = new Result();
                        mResult.setCode(CODE_SUCCESS);
                        mResult.setDesc(DESC_SUCCESS);
                        mResult.setData(GsonUtil.GsonString(mAppListInfoBean));
                        function.onCallBack(GsonUtil.GsonString(mResult));
                        return;
                    }
                    //只保留手机上未安装的应用
                    Iterator<AppListInfoBean.ListBean> iterator = mAppListInfoBean.getList().iterator();
                    while (iterator.hasNext()) {
                        AppListInfoBean.ListBean listBean = iterator.next();
                        if (AppUtil.isAppInstall(mActivity, listBean.getAppPackage())) {
                            //已经安装
                            iterator.remove();
                        }
                    }

                    //返给js响应结果
                    Result mResult = new Result();
                    mResult.setCode(CODE_SUCCESS);
                    mResult.setDesc(DESC_SUCCESS);
                    // data carries the same bean with the installed entries removed, so the page
                    // gets back the fields it sent.
                    mResult.setData(GsonUtil.GsonString(mAppListInfoBean));
                    function.onCallBack(GsonUtil.GsonString(mResult));

                } catch (Exception e) {
                    Result mResult = new Result();
                    mResult.setCode(CODE_ERROR);
                    mResult.setDesc("checkAppState()" + DESC_FAIL + e.getMessage());
                    function.onCallBack(GsonUtil.GsonString(mResult));
                }
            }
        });
        //路由跳转
        mBridgeWebView.registerHandler("routeJump", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // With no Activity nothing is sent back, and the page's callback never fires.
                if (mActivity != null) {
                    JumpBean mJumpBean;
                    try {
                        // Parse failures are folded into null, so they get the same
                        // parameter-error reply as a missing body.
                        mJumpBean = GsonUtil.GsonToBean(data, JumpBean.class);
                    } catch (Exception e) {
                        mJumpBean = null;
                    }
                    if (mJumpBean == null) {
                        Result mResult = new Result();
                        mResult.setCode(CODE_ERROR);
                        mResult.setDesc("routeJump()" + DESC_FAIL + "参数错误");
                        function.onCallBack(GsonUtil.GsonString(mResult));
                        return;
                    }
                    //返给js响应结果
                    Result mResult = new Result();
                    mResult.setCode(CODE_SUCCESS);
                    mResult.setDesc(DESC_SUCCESS);
                    JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                    mJsCallBackBean.setOk(true);
                    mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                    function.onCallBack(GsonUtil.GsonString(mResult));
                    Intent intent = new Intent(mActivity, BrowserActivity.class);
                    // A null url is passed as the text "null" because of the empty-string prefix.
                    // The new page always opens in portrait, and its top bar follows showTopbar
                    // from the request.
                    intent.putExtra("key_url", "" + mJumpBean.getUrl());
                    intent.putExtra("key_is_show_actionbar", mJumpBean.getShowTopbar());
                    intent.putExtra("key_screen_orientation_portrait", true);
                    // Started from the current host without extra flags, so the new browser page
                    // opens on top of it.
                    mActivity.startActivity(intent);
                }
            }
        });
        //关闭web
        mBridgeWebView.registerHandler("closeWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Acts only when the host is a BrowserActivity; in any other host the call gets no
                // reply and nothing closes. The reply is sent before finishPage, so the page
                // receives it while it is still loaded.
                if (mActivity != null && mActivity instanceof BrowserActivity) {
                    //返给js响应结果
                    Result mResult = new Result();
                    mResult.setCode(CODE_SUCCESS);
                    mResult.setDesc(DESC_SUCCESS);
                    JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                    mJsCallBackBean.setOk(true);
                    mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                    function.onCallBack(GsonUtil.GsonString(mResult));
                    if (mActivity instanceof BrowserActivity) {
                        ((BrowserActivity) mActivity).finishPage();
                    } else {
                        mActivity.finish();
                    }
                }
            }
        });
        //返回键
        mBridgeWebView.registerHandler("backWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mActivity != null) {
                    //返给js响应结果
                    Result mResult = new Result();
                    mResult.setCode(CODE_SUCCESS);
                    mResult.setDesc(DESC_SUCCESS);
                    JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                    mJsCallBackBean.setOk(true);
                    mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                    function.onCallBack(GsonUtil.GsonString(mResult));
                    // The reply is sent whenever an Activity exists, but onBack(true) runs only
                    // for a BrowserActivity that is not already finishing.
                    if (mActivity instanceof BrowserActivity && !mActivity.isFinishing()) {
                        ((BrowserActivity) mActivity).onBack(true);
                    }
                }
            }
        });
        //开始视频异步下载
        mBridgeWebView.registerHandler("startVideoDownloadTask", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // ok true means only that the request was handed to startVideoDown, not that
                    // the download finished. Progress and completion reach the page later through
                    // callAppVideoDownloadProgressJs. An empty downUrl makes startVideoDown do
                    // nothing, yet this handler still replies ok true.
                    final AppVideoDownLoadBean appVideoDownLoadBean = GsonUtil.GsonToBean(data,
                            AppVideoDownLoadBean.class);
                    // If the videoSource and id text fails Integer.parseInt inside startVideoDown,
                    // the exception comes back here and is answered with CODE_ERROR.
                    if (appVideoDownLoadBean != null) {
                        //调用原生下载方法
                        startVideoDown(appVideoDownLoadBean);
                        //返给js响应结果
                        Result mResult = new Result();
                        mResult.setCode(CODE_SUCCESS);
                        mResult.setDesc(DESC_SUCCESS);
                        JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                        mJsCallBackBean.setOk(true);
                        mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                        function.onCallBack(GsonUtil.GsonString(mResult));
                    } else {
                        //返给js响应结果
                        Result mResult = new Result();
                        mResult.setCode(CODE_ERROR);
                        mResult.setDesc("startDownloadTask()" + DESC_FAIL + "参数错误");
                        function.onCallBack(GsonUtil.GsonString(mResult));
                    }
                } catch (Exception e) {
                    //返给js响应结果
                    Result mResult = new Result();
                    mResult.setCode(CODE_ERROR);
                    mResult.setDesc("startDownloadTask()" + DESC_FAIL + e.getMessage());
                    function.onCallBack(GsonUtil.GsonString(mResult));
                }
            }
        });
        //显示原生渠道通知
        mBridgeWebView.registerHandler("showChannelNotification", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    final AppVideoDownLoadBean appVideoDownLoadBean = GsonUtil.GsonToBean(data,
                            AppVideoDownLoadBean.class);
                    if (appVideoDownLoadBean != null) {
                        // Looks for the file under its final name: the MD5 of videoSource followed
                        // by id, plus ".apk". startVideoDown gives a file that name only after a
                        // completed download is renamed. The notification is shown only if that
                        // file exists, but ok true is sent either way.
                        File file = CommonUtils.checkFileExit(appVideoDownLoadBean
                                        .getPackageName(),
                                EncryptUtils.encryptMD5ToString(appVideoDownLoadBean
                                        .getVideoSource() + "" + appVideoDownLoadBean.getId()) + ".apk"
                        );
                        if (file != null && file.exists()) {
                            CommonUtils.showChannel1Notification(mActivity,
                                    appVideoDownLoadBean.getVideoSource() + "" + appVideoDownLoadBean.getId(),
                                    appVideoDownLoadBean.getTitle(),
                                    appVideoDownLoadBean.getSlogen(),
                                    appVideoDownLoadBean.getPackageName(),
                                    file);
                        }
                        //返给js响应结果
                        Result mResult = new Result();
                        mResult.setCode(CODE_SUCCESS);
                        mResult.setDesc(DESC_SUCCESS);
                        JsCallBackBean mJsCallBackBean = new JsCallBackBean();
                        mJsCallBackBean.setOk(true);
                        mResult.setData(GsonUtil.GsonString(mJsCallBackBean));
                        function.onCallBack(GsonUtil.GsonString(mResult));
                    } else {
                        //返给js响应结果
                        Result mResult = new Result();
                        mResult.setCode(CODE_ERROR);
                        mResult.setDesc("startDownloadTask()" + DESC_FAIL + "参数错误");
                        function.onCallBack(GsonUtil.GsonString(mResult));
                    }
                } catch (Exception e) {
                    //返给js响应结果
                    Result mResult = new Result();
                    mResult.setCode(CODE_ERROR);
                    mResult.setDesc("startDownloadTask()" + DESC_FAIL + e.getMessage());
                    function.onCallBack(GsonUtil.GsonString(mResult));
                }
            }
        });
    }

    /**
     * Downloads a package file described by the bean and reports each stage to the page. The file
     * is saved in the download path for the package as videoSource+id+".apk"; for example, source
     * "7" and id 15 give "715.apk". On completion the file is renamed to the MD5 of "715" plus
     * ".apk". Nothing happens for a null bean or an empty downUrl.
     */
    private void startVideoDown(final AppVideoDownLoadBean appVideoDownLoadBean) {
        if (appVideoDownLoadBean != null && !CommonUtils.isEmpty(appVideoDownLoadBean.getDownUrl())) {
            // setPassIfAlreadyCompleted(false) makes an already finished file download again
            // instead of ending at once as completed. Of the two progress intervals, the later
            // one, 300 ms, is the value kept. Listener callbacks are delivered on the UI thread.
            final DownloadTask task = new DownloadTask.Builder(appVideoDownLoadBean.getDownUrl(),
                    CommonUtils.getDownLoadPath(appVideoDownLoadBean.getPackageName()),
                    appVideoDownLoadBean.getVideoSource() + "" +
                            appVideoDownLoadBean.getId() + ".apk"
            )
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(false)
                    .setAutoCallbackToUIThread(true)
                    .setMinIntervalMillisCallbackProcess(300)
                    .build();
            // Tags the task with the videoSource+id text, keyed by the integer parsed from that
            // text; for example, "715" is stored under 715. Text that is not a plain int, or is
            // too large for one, makes parseInt throw NumberFormatException, which propagates to
            // the calling handler.
            task.addTag(Integer.parseInt(appVideoDownLoadBean
                            .getVideoSource()
                            + "" + appVideoDownLoadBean.getId()),
                    appVideoDownLoadBean.getVideoSource()
                            + "" +
                            appVideoDownLoadBean.getId());
            // If okdownload reports this task as already running, nothing new is enqueued, so this
            // call sends no progress events of its own.
            if (StatusUtil.getStatus(task) != StatusUtil.Status.RUNNING) {
                task.enqueue(new DownloadListener() {
                    // Bytes of this task so far; each task counts its own.
                    private long increaseBytes = 0;

                    @Override
                    public void taskStart(@NonNull DownloadTask task) {

                    }

                    @Override
                    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

                    }

                    @Override
                    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

                    }

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                        // State "0" means the connection has started. It reports 0 bytes so far
                        // and the total from the task's breakpoint info. This event, like every
                        // event below, is skipped once the Activity is finishing.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            // 开启开始下载
                            //回调js
                            callAppVideoDownloadProgressJs(appVideoDownLoadBean
                                            .getPackageName(),
                                    "0",
                                    task.getId(),
                                    0,
                                    task.getInfo().getTotalLength());

                        }
                    }

                    @Override
                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

                    }

                    @Override
                    public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseLength) {
                        if (mActivity != null && !mActivity.isFinishing()) {

                            StatusUtil.getCurrentInfo(task);
                            // increaseLength holds only the bytes since the last callback, so it
                            // is summed. For example, increments of 4096 and then 8192 report 4096
                            // and then 12288, each with state "1".
                            increaseBytes = increaseBytes + increaseLength;
                            //回调js
                            callAppVideoDownloadProgressJs(appVideoDownLoadBean
                                            .getPackageName(),
                                    "1",
                                    task.getId(),
                                    increaseBytes,
                                    task.getInfo().getTotalLength());

                        }
                    }

                    @Override
                    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long increaseLength) {

                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                        // All end handling, including the counter reset at the bottom, is skipped
                        // when the Activity is gone or finishing.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (task != null) {
                                task.cancel();
                            }
                            Log.d("MagicOkDownloadhandler", cause != null ? "cause=" + cause.name() : "cause");
                            Log.d("MagicOkDownloadhandler", realCause != null ? "realCause=" + realCause.getMessage()
                                    : "realCause");
                            if (cause != null) {
                                // Maps the end cause to the state sent to the page: SAME_TASK_BUSY
                                // gives "4", ERROR gives "3" and COMPLETED gives "2". Other
                                // causes, such as CANCELED or FILE_BUSY, send nothing, so the page
                                // keeps whatever state it last received.
                                if (cause.name().contains(EndCause.SAME_TASK_BUSY.name())) {
                                    //任务已在进行
                                    //回调js
                                    callAppVideoDownloadProgressJs(appVideoDownLoadBean
                                                    .getPackageName(),
                                            "4",
                                            task.getId(),
                                            increaseBytes,
                                            task.getInfo() != null ? task.getInfo().getTotalLength() : 0);
                                } else if (cause.name().contains(EndCause.ERROR.name())) {
                                    //下载失败
                                    //回调js
                                    callAppVideoDownloadProgressJs(appVideoDownLoadBean
                                                    .getPackageName(),
                                            "3",
                                            task.getId(),
                                            increaseBytes,
                                            task.getInfo() != null ? task.getInfo().getTotalLength() : 0);
                                } else if (cause.name().contains(EndCause.COMPLETED.name())) {
                                    //下载完成
                                    //回调js
                                    callAppVideoDownloadProgressJs(appVideoDownLoadBean
                                                    .getPackageName(),
                                            "2",
                                            task.getId(),
                                            increaseBytes,
                                            task.getInfo().getTotalLength());
                                    // After the completion report, the file is renamed to the MD5
                                    // of videoSource+id plus ".apk", the name that
                                    // showChannelNotification looks for.
                                    File apkFile = CommonUtils.checkFileExit(appVideoDownLoadBean
                                                    .getPackageName(),
                                            appVideoDownLoadBean.getVideoSource() + "" +
                                                    appVideoDownLoadBean.getId() + ".apk");
                                    if (apkFile != null && apkFile.exists()) {
                                        boolean rename = FileUtils.rename(apkFile,
                                                EncryptUtils.encryptMD5ToString(appVideoDownLoadBean
                                                        .getVideoSource() + "" + appVideoDownLoadBean.getId()) + ".apk");
                                        // An install is opened only for type 1 or 2; any other
                                        // type just leaves the file in place. If the rename
                                        // failed, the file under its original name is opened
                                        // instead, so the install step does not depend on the
                                        // rename succeeding.
                                        if(rename){
                                            File file = CommonUtils.checkFileExit(appVideoDownLoadBean
                                                            .getPackageName(),
                                                    EncryptUtils.encryptMD5ToString(appVideoDownLoadBean
                                                            .getVideoSource() + "" + appVideoDownLoadBean.getId()) + ".apk"
                                            );
                                            if (file != null && file.exists()) {
                                                if (appVideoDownLoadBean.getType() == 1) {//下载完立马安装
                                                    AppUtil.openFile(mActivity, file);
                                                }
                                                if (appVideoDownLoadBean.getType() == 2) {
                                                    AppUtil.openFile(mActivity, file);
                                                }
                                            }
                                        }else{
                                            if (appVideoDownLoadBean.getType() == 1) {//下载完立马安装
                                                AppUtil.openFile(mActivity, apkFile);
                                            }
                                            if (appVideoDownLoadBean.getType() == 2) {
                                                AppUtil.openFile(mActivity, apkFile);
                                            }
                                        }
                                        Log.d("MagicOkDownloadhandler", "rename="+rename);
                                    }
                                }
                            }
                            // Resets the running byte count once the task has ended.
                            increaseBytes = 0;
                        }
                    }
                });
            }
        }
    }


    /**
     * 视频下载进度回调js
     *
     * @param packageName 包名
     * @param appState    下载状态
     * @param taskId      任务ID
     * @param soFarBytes  已下载字节
     * @param totalBytes  总字节
     */
    public void callAppVideoDownloadProgressJs(final String packageName, final String appState, final long taskId, final long soFarBytes, final long totalBytes) {
        // Returns without doing anything when there is no Activity. Otherwise the event is built
        // and sent on the main thread, the thread the bridge callbacks in this class use.
        // Exceptions raised while posting are caught and dropped.
        try {
            if (mActivity == null) {
                return;
            }
            // runOnUiThread runs the block at once when already on the main thread, as with the
            // UI-thread okdownload callbacks in startVideoDown, and queues it otherwise.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppDownLoadProgressBean mAppDownLoadProgressBean = new AppDownLoadProgressBean();
                    mAppDownLoadProgressBean.setAppState(appState);
                    mAppDownLoadProgressBean.setSoFarBytes(soFarBytes);
                    mAppDownLoadProgressBean.setTotalBytes(totalBytes);
                    mAppDownLoadProgressBean.setTaskId(taskId);
                    mAppDownLoadProgressBean.setPackageName(packageName);
                    // Sent to the page's callAppVideoDownloadProgressJs handler. appState is one
                    // of the texts chosen in startVideoDown, "0" to "4", and the empty callback
                    // discards any answer from the page.
                    mBridgeWebView.callHandler("callAppVideoDownloadProgressJs", GsonUtil.GsonString
                            (mAppDownLoadProgressBean), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * 应用下载进度回调js
     *
     * @param packageName 包名
     * @param appState    下载状态
     * @param taskId      任务ID
     * @param soFarBytes  已下载字节
     * @param totalBytes  总字节
     */
    public void callAppDownloadProgressJs(final String packageName, final String appState,
                                          final long taskId, final int soFarBytes,
                                          final int totalBytes) {
        // Works like the video variant but sends to the page's callAppDownloadProgressJs handler.
        // Byte counts are int here, so callers must keep sizes within int range, about 2 GiB.
        try {
            if (mActivity == null) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppDownLoadProgressBean mAppDownLoadProgressBean = new AppDownLoadProgressBean();
                    mAppDownLoadProgressBean.setAppState(appState);
                    mAppDownLoadProgressBean.setSoFarBytes(soFarBytes);
                    mAppDownLoadProgressBean.setTotalBytes(totalBytes);
                    mAppDownLoadProgressBean.setTaskId(taskId);
                    mAppDownLoadProgressBean.setPackageName(packageName);
                    // The page's answer is discarded by the empty callback.
                    mBridgeWebView.callHandler("callAppDownloadProgressJs", GsonUtil.GsonString
                            (mAppDownLoadProgressBean), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            });

        } catch (Exception e) {

        }
    }


    /**
     * web下载进度回调js
     */
    public void callWebDownloadJs(final String url,
                                  final long currentSize,
                                  final long totalSize,
                                  final int state,
                                  final int isFinish) {
        // Sends a web download event to the page's callWebDownloadJs handler, on the main thread.
        // url, both sizes, state and isFinish are passed through exactly as given, and the page's
        // reply is ignored.
        try {
            if (mActivity == null) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebDownLoadBean mWebDownLoadBean = new WebDownLoadBean();
                    mWebDownLoadBean.setUrl(url);
                    mWebDownLoadBean.setCurrentSize(currentSize);
                    mWebDownLoadBean.setTotalSize(totalSize);
                    mWebDownLoadBean.setIsFinish(isFinish);
                    mWebDownLoadBean.setState(state);
                    mBridgeWebView.callHandler("callWebDownloadJs", GsonUtil.GsonString
                            (mWebDownLoadBean), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * 物理返回键
     */
    public void callActivityBackJs() {
        // Tells the page that the physical back key was pressed by calling its callActivityBackJs
        // handler with an empty string. Whatever the page answers is ignored, so any reaction has
        // to come from the page calling back into a handler.
        try {
            if (mActivity == null) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mBridgeWebView.callHandler("callActivityBackJs", "", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            });

        } catch (Exception e) {

        }
    }
}
