/*
 * Fetches ad settings with one blocking HTTP GET and writes them into AdConfig's static fields, so
 * it has to run off the main thread, where Android rejects network I/O. The request URL joins the
 * static serverUrl with the project id and version name given to the constructor. A non-200
 * status, a timeout or an unparsable body leaves AdConfig's earlier values in place. Either way,
 * the finally block releases the connection and logs the settings now in effect.
 */
package app.splash;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

// 从服务器拉取广告配置，失败时保留默认值
public final class AdConfigFetcher implements Runnable {
    /**
     * The config server's address: the fixed one by default, set to point the fetch elsewhere.
     */
    public static String serverUrl = "https://ad-config.example";
    /**
     * Inserted verbatim into the query string together with versionName.
     */
    public final String projectId;
    public final String versionName;

    public AdConfigFetcher(String projectId, String versionName) {
        this.projectId = projectId;
        this.versionName = versionName;
    }

    @Override
    public void run() {
        HttpURLConnection httpUrlConnection = null;
        BufferedReader reader = null;
        InputStream inputStream = null;
        String jsonStr = null;
        try {
            // serverUrl is read on each run, so changing it first redirects the fetch; with
            // projectId "p1" and versionName "1.0" the path becomes
            // "/game/api/getadinfo?Projectid=p1&Platform=android&versionName=1.0".
            URL url = new URL(serverUrl + "/game/api/getadinfo?Projectid=" + projectId + "&Platform=android&" + "versionName=" + versionName);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            // Connect gives up after 1.5 s and each read after 3 s; a timeout throws
            // SocketTimeoutException, which the IOException handler catches.
            httpUrlConnection.setConnectTimeout(1500);
            httpUrlConnection.setReadTimeout(3000);
            httpUrlConnection.connect();
            // Any status other than 200 skips parsing entirely.
            if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            } else {
                inputStream = httpUrlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer strBuffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so they are added back; the JSON parser
                    // ignores the whitespace between tokens.
                    strBuffer.append(line).append("\r\n");
                }
                jsonStr = strBuffer.toString();
                // A malformed body throws JSONException, which is not an IOException and lands in
                // the generic Exception handler.
                JSONObject jsonObject = new JSONObject(jsonStr);
                // These five keys are required: getInt throws on a missing or non-numeric value,
                // and fields already assigned keep their new values, so a partial update is
                // possible.
                AdConfig.bannerShowProbability = jsonObject.getInt("BannerShowProbability");
                AdConfig.plaqueType = jsonObject.getInt("PlaqueType");
                AdConfig.staticPlaqueProbability = jsonObject.getInt("StaticPlaqueProbability");
                AdConfig.plaqueShowProbability = jsonObject.getInt("PlaqueShowProbability");
                AdConfig.plaqueVideoProbability = jsonObject.getInt("PlaqueVideoProbability");
                // Optional keys overwrite a field only when present.
                if(jsonObject.has("BannerInterval")){
                    AdConfig.bannerInterval = jsonObject.getInt("BannerInterval");
                }
                if (jsonObject.has("SplashMinInterval")){
                    AdConfig.splashMinInterval = jsonObject.getInt("SplashMinInterval");
                }
                if (jsonObject.has("FullVideoProbability")){
                    AdConfig.fullVideoProbability = jsonObject.getInt("FullVideoProbability");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.d("dsManager", e.toString());
        } finally {
            // Closing the reader also closes the wrapped stream; the separate stream close still
            // matters when the stream was opened but the reader was never built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            httpUrlConnection.disconnect();
            // Logged whether or not the fetch succeeded.
            Log.d("dsAd", "BannerShowProbability:" + AdConfig.bannerShowProbability);
            Log.d("dsAd", "PlaqueType:" + AdConfig.plaqueType);
            Log.d("dsAd", "StaticPlaqueProbability:" + AdConfig.staticPlaqueProbability);
            Log.d("dsAd", "PlaqueShowProbability:" + AdConfig.plaqueShowProbability);
            Log.d("dsAd", "PlaqueVideoProbability:" + AdConfig.plaqueVideoProbability);
            Log.d("dsAd", "SplashMinInterval:" + AdConfig.splashMinInterval);
            Log.d("dsAd", "FullVideoProbability:" + AdConfig.fullVideoProbability);
            Log.d("dsAd", "BannerInterval:" + AdConfig.bannerInterval);
        }
    }
}
