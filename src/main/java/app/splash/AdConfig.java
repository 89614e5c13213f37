/*
 * Holds ad settings as process-wide static fields whose initial values serve as defaults until
 * AdConfigFetcher overwrites them with server values.
 */
package app.splash;

// 广告配置，可被服务器下发的值覆盖
public class AdConfig {
    public static int bannerShowProbability = 100;
    public static int plaqueType = 2;
    public static int staticPlaqueProbability = 100;
    public static int plaqueShowProbability = 100;
    public static int plaqueVideoProbability = 100;
    public static int bannerInterval = 30;
    public static int splashMinInterval = 10;
    public static int fullVideoProbability = 100;
}
