/*
 * Tests BrowserActivity and its MagicBrowserLayout under Robolectric, against a local HTTP server
 * that serves APK bytes, an "all ok" body or a "denied" body. Bridge calls are sent the way the
 * page sends them: a message URL goes to the WebView client's shouldOverrideUrlLoading. Answers
 * are read back from the last javascript URL the WebView loaded. setUp opens a fresh page before
 * each test, and open replaces page, layout and web, so the helpers act on the latest page. Calls
 * pump the main looper and poll, because answers and downloads arrive later.
 */
package com.qs.magic.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.qs.magic.sdk.R;
import com.qs.magic.sdk.util.CommonUtils;
import com.qs.magic.sdk.view.MagicBrowserLayout;
import com.sun.net.httpserver.HttpServer;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * The code of a Result when the handler ran. A failed commGet also answers with it but with ok
     * false, so whether the action worked is read from data's ok, not from the code.
     */
    private static final String OK = "0000000";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private HttpServer server;
    private String base;
    private BrowserActivity page;
    private MagicBrowserLayout layout;
    private BridgeWebView web;
    /**
     * Counter for callbackIds: js_1, js_2 and so on, so each answer can be matched to its message.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots for the process; each Robolectric test has new storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Port 0 lets the system pick a free loopback port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths ending in .apk get 8192 zero bytes, /ok gets "all ok" and every other path
            // "denied"; the 8192 in the web download test matches this APK size.
            byte[] body = path.endsWith(".apk") ? new byte[8192] : (path.equals("/ok") ? "all ok" : "denied")
                    .getBytes(StandardCharsets.UTF_8);
            // Content-Length is set by hand so that a HEAD request still reports the size, even
            // though it gets length -1 and an empty body.
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(head ? new byte[0] : body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every test starts with a page that asks for portrait and gives no action bar extra,
        // which the first test checks.
        open(new Intent().putExtra("key_url", base + "/page").putExtra("key_screen_orientation_portrait", true));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void open(Intent intent) {
        // The intent carries only extras, so its component is set here before Robolectric builds
        // the activity.
        intent.setClassName("com.tallalia.dsad", BrowserActivity.class.getName());
        page = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // BrowserActivity sets the layout as its content view, so it is the first child; web is
        // the layout's BridgeWebView.
        layout = (MagicBrowserLayout) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        web = layout.mWebView;
    }

    private WebViewClient client() {
        // The client the layout installed on the WebView, so tests can feed it page events
        // directly.
        return shadowOf(web).getWebViewClient();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about five seconds, idling the main looper each
        // round so posted callbacks run; the final assert fails if done never turns true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The last message the page got through loadUrl("javascript:..."). */
    private JsonObject lastMessage() {
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL looks like javascript:...(literal). The text between the first '(' and the last
        // ')' is a JSON string literal whose content is the message object, hence the two parses.
        String literal = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
        return JsonParser.parseString(JsonParser.parseString(literal).getAsString()).getAsJsonObject();
    }

    /** Sends a message the way the page does and returns the handler's Result, once it came. */
    private JsonObject call(String handler, String data) throws InterruptedException {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handler);
        message.addProperty("data", data);
        // Unique within a test, because each test gets a new instance whose calls starts at zero.
        String callbackId = "js_" + (++calls);
        message.addProperty("callbackId", callbackId);
        // The URL before sending; its change is how the answer's arrival is detected.
        String before = shadowOf(web).getLastLoadedUrl();
        // The client must claim the bridge-scheme URL; false would mean the URL went to normal
        // loading instead of the bridge.
        assertTrue(client().shouldOverrideUrlLoading(web, BridgeWebView.SCHEME + Uri.encode(message.toString())));
        await(() -> !shadowOf(web).getLastLoadedUrl().equals(before));
        JsonObject answer = lastMessage();
        // responseId echoes callbackId, so a stale message from an earlier call fails here.
        assertEquals(callbackId, answer.get("responseId").getAsString());
        // responseData is itself a JSON string holding the Result with its code, desc and data.
        return JsonParser.parseString(answer.get("responseData").getAsString()).getAsJsonObject();
    }

    /** The JSON in a Result's or a message's "data". */
    private static JsonObject data(JsonObject result) {
        // data is another JSON string, so it is parsed again to reach fields such as ok or
        // appState.
        return JsonParser.parseString(result.get("data").getAsString()).getAsJsonObject();
    }

    private static boolean ok(JsonObject result) {
        return data(result).get("ok").getAsBoolean();
    }

    /**
     * Makes packageName installed and launchable. The package alone satisfies getPackageInfo,
     * while the MAIN/LAUNCHER activity <package>.Main is what getLaunchIntentForPackage needs.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(page.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static File apk(String dir, String name) throws Exception {
        File file = new File(CommonUtils.getDownLoadPath(dir), name);
        // The non-short-circuit | runs both mkdirs and createNewFile; the assert holds when either
        // one created something.
        assertTrue(file.getParentFile().mkdirs() | file.createNewFile());
        return file;
    }

    private Intent started() {
        // Consumes the next recorded start, so two calls in a row see different intents and null
        // means nothing more was started.
        return shadowOf(page).getNextStartedActivity();
    }

    private boolean installStarted() {
        // Peeks without consuming, so await can poll it and the intent stays for later checks.
        Intent intent = shadowOf(page).peekNextStartedActivity();
        return intent != null && APK_TYPE.equals(intent.getType());
    }

    @Test
    public void pageLoadsTheUrlWithTitleControllerAndActionBar() {
        assertEquals(base + "/page", shadowOf(web).getLastLoadedUrl());
        // The portrait extra from setUp sets the requested orientation; without
        // key_is_show_actionbar the bar is hidden.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertFalse(page.getActionBar().isShowing());
        View controller = layout.getChildAt(0);
        assertEquals(View.GONE, controller.getVisibility());
        client().onPageFinished(web, base + "/page");
        assertEquals("http://...", ((TextView) layout.findViewById(R.id.browser_controller_title)).getText().toString());
        assertEquals(View.VISIBLE, controller.getVisibility());
        // A finished page at /magicVideoSDK/index.html hides the controller again.
        client().onPageFinished(web, base + "/magicVideoSDK/index.html");
        assertEquals(View.GONE, controller.getVisibility());
        assertNotNull(shadowOf(web).getWebChromeClient().getDefaultVideoPoster());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A page without the portrait extra leaves orientation UNSPECIFIED, and the action bar
        // extra shows the bar.
        open(new Intent().putExtra("key_url", base + "/bar").putExtra("key_is_show_actionbar", true));
        assertTrue(page.getActionBar().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, page.getRequestedOrientation());
    }

    @Test
    public void titleIsCutFrom9CharactersAndProgressShowsUntil100() {
        TextView title = layout.findViewById(R.id.browser_controller_title);
        // data:,ab has 8 characters and is shown whole; data:,abc has 9 and becomes its first 7
        // plus "...", so cutting starts at 9 characters.
        web.loadUrl("data:,ab");
        client().onPageFinished(web, "data:,ab");
        assertEquals("data:,ab", title.getText().toString());
        web.loadUrl("data:,abc");
        client().onPageFinished(web, "data:,abc");
        assertEquals("data:,a...", title.getText().toString());
        ProgressBar progress = (ProgressBar) layout.getChildAt(1);
        // Progress below 100 shows the bar with that value; 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void titleBarBackGoesBackInHistoryElseClosesAndSslErrorsCancel() {
        View back = layout.findViewById(R.id.browser_controller_back);
        // Two history entries allow one step back. The first click goes back, and the second, with
        // no step left, finishes the page.
        shadowOf(web).pushEntryToHistory(base + "/a");
        shadowOf(web).pushEntryToHistory(base + "/b");
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        back.performClick();
        assertTrue(page.isFinishing());
        boolean[] cancelled = {false};
        // An SSL error must cancel the load; the handler only records that cancel was called.
        client().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void bridgeAnswersVersionAndCommInfo() throws Exception {
        // Both handlers take empty data, and version and sdk_version must be the same string.
        JsonObject version = call("getVersion", "");
        assertEquals(OK, version.get("code").getAsString());
        assertEquals("1.2.2.7", data(version).get("versionName").getAsString());
        JsonObject info = call("getCommInfo", "");
        assertEquals(OK, info.get("code").getAsString());
        assertEquals("Android", data(info).get("os_type").getAsString());
        assertEquals("1.2.2.7", data(info).get("sdk_version").getAsString());
    }

    @Test
    public void bridgeOpensAndInstallsApps() throws Exception {
        install("com.game.installed");
        // openApp on a launchable package answers ok and starts that app's launcher activity.
        assertTrue(ok(call("openApp", "{\"packageName\":\"com.game.installed\"}")));
        assertEquals("com.game.installed", started().getComponent().getPackageName());
        // The APK is placed in the download folder for the package name, under the name the bean
        // gives.
        File apk = apk("com.game.new", "new.apk");
        assertTrue(ok(call("toInstallApp", "{\"packageName\":\"com.game.new\",\"name\":\"new.apk\"}")));
        Intent installer = started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(APK_TYPE, installer.getType());
        // State 1: the APK is downloaded but the package is not installed.
        assertEquals(1, data(call("getAppState", "{\"packageName\":\"com.game.new\",\"name\":\"new.apk\"}"))
                .get("appState").getAsInt());
        // Of the two packages only com.game.new comes back; the installed one is dropped from the
        // list.
        JsonObject list = data(call("checkAppState",
                "{\"list\":[{\"appPackage\":\"com.game.installed\"},{\"appPackage\":\"com.game.new\"}]}"));
        assertEquals(1, list.getAsJsonArray("list").size());
        assertEquals("com.game.new", list.getAsJsonArray("list").get(0).getAsJsonObject().get("appPackage").getAsString());
        // Starting the installer leaves the APK in place.
        assertTrue(apk.exists());
    }

    @Test
    public void appAnswersFollowInstalledAndApkPresent() throws Exception {
        install("com.game.installed");
        String absent = "{\"packageName\":\"com.game.absent\",\"name\":\"absent.apk\"}";
        String installed = "{\"packageName\":\"com.game.installed\",\"name\":\"x.apk\"}";
        // An absent package with no APK: openApp and toInstallApp both answer ok false.
        assertFalse(ok(call("openApp", absent)));
        assertFalse(ok(call("toInstallApp", absent)));
        // For an installed package, toInstallApp answers ok true without starting any activity,
        // though x.apk does not exist.
        assertTrue(ok(call("toInstallApp", installed)));
        assertNull(started());
        // 0 for the absent package, 2 for the installed one even though its APK is missing.
        assertEquals(0, data(call("getAppState", absent)).get("appState").getAsInt());
        assertEquals(2, data(call("getAppState", installed)).get("appState").getAsInt());
        // These five handlers answer code 9999999 for data that is not valid JSON.
        for (String handler : new String[]{"openApp", "toInstallApp", "getAppState", "checkAppState", "commGet"}) {
            assertEquals(handler, "9999999", call(handler, "{not json").get("code").getAsString());
        }
    }

    @Test
    public void bridgeRoutesClosesAndGoesBack() throws Exception {
        // routeJump starts another BrowserActivity whose key_url and key_is_show_actionbar come
        // from url and showTopbar.
        assertTrue(ok(call("routeJump", "{\"url\":\"" + base + "/next\",\"showTopbar\":true}")));
        Intent next = started();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base + "/next", next.getStringExtra("key_url"));
        assertTrue(next.getBooleanExtra("key_is_show_actionbar", false));
        // Empty data is refused with 9999999 and starts nothing.
        assertEquals("9999999", call("routeJump", "").get("code").getAsString());
        assertNull(started());
        // The back key only sends callActivityBackJs to the page; it neither goes back nor
        // finishes.
        page.onBackPressed();
        assertEquals("callActivityBackJs", lastMessage().get("handlerName").getAsString());
        assertFalse(page.isFinishing());
        shadowOf(web).pushEntryToHistory(base + "/a");
        shadowOf(web).pushEntryToHistory(base + "/b");
        // backWeb goes back once while history allows, and the next backWeb finishes the page.
        assertTrue(ok(call("backWeb", "")));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        assertTrue(ok(call("backWeb", "")));
        assertTrue(page.isFinishing());
        // A fresh page is opened because the previous one is finishing; closeWeb finishes it with
        // RESULT_OK.
        open(new Intent().putExtra("key_url", base + "/page"));
        assertTrue(ok(call("closeWeb", "")));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void commGetIsOkWhenTheBodyHoldsOkAndNotOnFailure() throws Exception {
        // ok follows the body: "all ok" from /ok gives true, and "denied" from /no gives false.
        assertTrue(ok(call("commGet", "{\"url\":\"" + base + "/ok\"}")));
        assertFalse(ok(call("commGet", "{\"url\":\"" + base + "/no\"}")));
        String closed;
        // The socket is closed when the block ends, leaving a loopback port with no listener, so
        // the request is expected to fail.
        try (ServerSocket stopped = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = "http://127.0.0.1:" + stopped.getLocalPort() + "/ok";
        }
        JsonObject failed = call("commGet", "{\"url\":\"" + closed + "\"}");
        // A failed request still answers the success code, with ok false.
        assertEquals(OK, failed.get("code").getAsString());
        assertFalse(ok(failed));
    }

    @Test
    public void videoAppDownloadReportsProgressRenamesInstallsAndNotifies() throws Exception {
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats(CommonUtils.getDownLoadPath("com.game.video"), 1000, 1000, 1000);
        String bean = "{\"id\":\"7\",\"videoSource\":\"1\",\"packageName\":\"com.game.video\",\"type\":1,"
                + "\"title\":\"Game\",\"slogen\":\"Play\",\"downUrl\":\"" + base + "/video.apk\"}";
        // The same bean later feeds showChannelNotification; its downUrl is an .apk path the
        // server fills with 8192 bytes.
        assertTrue(ok(call("startVideoDownloadTask", bean)));
        // The download finishes asynchronously; the installer start then shows up as a recorded
        // activity with the APK type.
        await(this::installStarted);
        JsonObject progress = lastMessage();
        assertEquals("callAppVideoDownloadProgressJs", progress.get("handlerName").getAsString());
        // The last progress message before the installer starts has appState "2", a string as in
        // AppDownLoadProgressBean.
        assertEquals("2", data(progress).get("appState").getAsString());
        // The finished file is kept as the MD5 hex of "17" plus .apk, and no file named 17.apk
        // remains.
        String renamed = EncryptUtils.encryptMD5ToString("17") + ".apk";
        assertNotNull(CommonUtils.checkFileExit("com.game.video", renamed));
        assertNull(CommonUtils.checkFileExit("com.game.video", "17.apk"));
        // The notification's tap intent is the same APK install intent, checked through the
        // PendingIntent's saved intent.
        assertTrue(ok(call("showChannelNotification", bean)));
        NotificationManager manager = page.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(APK_TYPE, shadowOf(notification.contentIntent).getSavedIntent().getType());
    }

    @Test
    public void webDownloadReportsProgressRenamesAndInstalls() throws Exception {
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats(CommonUtils.getDownLoadPath("magic"), 1000, 1000, 1000);
        String url = base + "/web.apk";
        String text = base + "/notes.txt";
        // A text/plain download comes first; only the APK download is expected to leave a file and
        // start the installer.
        shadowOf(web).getDownloadListener().onDownloadStart(text, "agent", "", "text/plain", 6);
        shadowOf(web).getDownloadListener().onDownloadStart(url, "agent", "", APK_TYPE, 8192);
        await(this::installStarted);
        JsonObject progress = lastMessage();
        assertEquals("callWebDownloadJs", progress.get("handlerName").getAsString());
        // State 3 appears in the last callWebDownloadJs message before the installer starts.
        assertEquals(3, data(progress).get("state").getAsInt());
        // Web downloads are saved in the magic folder as the MD5 hex of the URL plus tm.apk; the
        // text URL leaves no such file.
        assertNotNull(CommonUtils.checkFileExit("magic", EncryptUtils.encryptMD5ToString(url) + "tm.apk"));
        assertNull(CommonUtils.checkFileExit("magic", EncryptUtils.encryptMD5ToString(text) + "tm.apk"));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // Two toasts were shown, and the latest must carry the expected text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("下载完成", toast.getText().toString());
    }

    @Test
    public void taHandlerKeepsTheRewardAndCloseHandsItBack() {
        // The layout registers this object on the WebView as the JavaScript interface named
        // TAHandler.
        MagicBrowserLayout.TAHandler handler = (MagicBrowserLayout.TAHandler) shadowOf(web).getJavascriptInterface("TAHandler");
        handler.reward("gold");
        handler.close();
        // Runs the main-looper work posted by reward and close before the checks.
        idle();
        assertTrue(page.isFinishing());
        assertEquals("gold", shadowOf(page).getResultIntent().getStringExtra(BrowserActivity.KEY_DATA));
    }

    @Test
    public void appDownloadProgressReachesThePage() {
        // The arguments are package, app state, task id, bytes so far and total bytes, so 10 must
        // come back as soFarBytes.
        layout.commWebViewSDK.callAppDownloadProgressJs("com.game", "1", 3, 10, 100);
        idle();
        JsonObject message = lastMessage();
        assertEquals("callAppDownloadProgressJs", message.get("handlerName").getAsString());
        JsonObject progress = data(message);
        assertEquals(10, progress.get("soFarBytes").getAsInt());
        assertEquals("com.game", progress.get("packageName").getAsString());
    }
}
