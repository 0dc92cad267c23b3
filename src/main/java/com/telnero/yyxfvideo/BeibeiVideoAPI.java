/*
 * Builds and sends the app's HTTP requests to its backend and to two external live-list endpoints,
 * using two shared clients created once in the static block. Each endpoint method fills a fresh
 * LinkedHashMap with its own fields and passes it to commonPost. commonPost first refuses to send
 * anything while a system proxy is set. Otherwise it adds the device UUID, package name, client
 * type, version code, timestamp and stored uid, then has validateParams add an MD5 signature
 * before posting. The isAsync flag picks the shared async client or the blocking sync client, and
 * every caller's map is changed in place along the way.
 */
package com.telnero.yyxfvideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.rallero.library.DeviceUuidFactory;
import com.rallero.library.util.common.PackageUtils2;
import com.rallero.library.util.common.StringUtils;
import com.rallero.library.util.security.MD5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only static members, so the two clients and BASE_URL are shared by every caller in the
 * process.
 */
public class BeibeiVideoAPI {

    private static final String TAG = "BeibeiVideoAPI";
    /**
     * Because this is a constant false, the sign string in validateParams is never logged. The
     * request logs in commonGet and commonPost do not depend on it and always run.
     */
    public static final boolean isDebug = false;

    public static String ERROR_NOTICE = "";

    /**
     * Every backend endpoint path below is appended directly to this value. It is a public
     * non-final field, so anything that reassigns it redirects all later calls.
     */
    public static String BASE_URL = "http://203.0.113.10:8080//nv/api/client/";
    private static AsyncHttpClient asyncHttpClient;
    private static SyncHttpClient syncHttpClient;

    static {
        // Both clients are created once and reused, so these settings apply to every request made
        // through this class.
        asyncHttpClient = new AsyncHttpClient();
        syncHttpClient = new SyncHttpClient();
        // 60 * 1000 = 60000 ms, the timeout for both clients.
        asyncHttpClient.setTimeout(60 * 1000);
        syncHttpClient.setTimeout(60 * 1000);
        // With URL encoding off, values spliced straight into URLs, such as page and start in the
        // external list calls, are sent as they are. They must already be valid in a URL.
        asyncHttpClient.setURLEncodingEnabled(false);
        syncHttpClient.setURLEncodingEnabled(false);
    }

    /**
     * 验证设备 获取uid
     */
    public static void getUid(Context context, String channel, String device, String imei, String mac, String lat, String lng, ResponseHandlerInterface responseHandler) {
        // commonPost later puts its own device entry from DeviceUuidFactory into this map. The
        // device argument put here is replaced before signing and sending.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("device", device);
        params.put("imei", imei);
        params.put("mac", mac);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("channel", channel);
        // Both fields are added only when deviceNumber is non-blank, even if deviceName is blank.
        // The keys are lower camel case here but capitalised in getAdState1.
        if(!StringUtils.isBlank(BeibeiVideoApplication.deviceNumber)){
            params.put("deviceName",BeibeiVideoApplication.deviceName);
            params.put("deviceNumber",BeibeiVideoApplication.deviceNumber);
        }
        commonPost(context, BASE_URL + "user/getuid", params, responseHandler);
    }

    /**
     * 获取当前设备,是否显示广告(策略)
     *
     * @param channel
     * @param responseHandler
     */
    public static void getAdState1(Context context, String channel, String device, ResponseHandlerInterface responseHandler) {
        // As in getUid, the device put here is overwritten by commonPost's UUID before the request
        // is signed.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("device", device);
        params.put("channel", channel);
        if(!StringUtils.isBlank(BeibeiVideoApplication.deviceNumber)){
            params.put("DeviceName",BeibeiVideoApplication.deviceName);
            params.put("DeviceNumber",BeibeiVideoApplication.deviceNumber);
        }
        commonPost(context, BASE_URL + "user/getadstate1", params, responseHandler);
    }

    /**
     * 获取当前设备,搜索框提示
     *
     * @param key
     * @param responseHandler
     */
    public static void suggestSearch(Context context, String key, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("key", key);
        commonPost(context, BASE_URL + "user/suggestsearch", params, responseHandler);
    }

    /**
     * 获取当前设备,搜索
     *
     * @param key       搜索关键字
     * @param page      页码
     * @param responseHandler
     */
    public static void search(Context context, String key, String page, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("key", key);
        // The type is fixed to "1" for every search. Only key and page vary per call.
        params.put("type", "1");
        params.put("page", page);
        commonPost(context, BASE_URL + "user/search", params, responseHandler);
    }

    /**
     * 获取首页直播列表
     *
     * @param type
     * @param responseHandler
     */
    public static void getLiveList(Context context, String type, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        // Empty-map calls like this one still carry the full set of common fields, because
        // commonPost adds them all.
        commonPost(context, BASE_URL + "other/getmeinvzhibo", params, responseHandler);
    }

    /**
     * 获取mm直播列表
     *
     * @param responseHandler
     */
    public static void getMeMeVideoLiveList(Context context, String page, ResponseHandlerInterface responseHandler) {
        // Skips commonPost entirely: no proxy check, no common fields, no signature. The call
        // always goes through the async client with empty body params.
        RequestParams params = new RequestParams();
        // Page is concatenated raw into the query, with a fixed size of 20. For example, page "2"
        // yields page=2&size=20.
        asyncHttpClient.post(context, "http://api.memeyule.com/union/star_json?from=gartator&page=" + page + "&size=20&sort=1", params, responseHandler);
    }


    /**
     * 获取 热门搜索
     *
     * @param responseHandler
     */
    public static void getHotSearch(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // An empty map is enough, because commonPost fills in device, packagename, system,
        // version, timestamp, uid and the signature.
        commonPost(context, BASE_URL + "user/gethotsearch", params, responseHandler);
    }

    /**
     * 获取 广告
     *
     * @param responseHandler
     */
    public static void getAdList(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "home/getadlist", params, responseHandler);
    }

    /**
     * 猜你喜欢
     *
     * @param videoId
     * @param responseHandler
     */
    public static void guessLike(Context context, String videoId, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("videoId", videoId);
        commonPost(context, BASE_URL + "user/guesslike", params, responseHandler);
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "user/getuserinfo", params, responseHandler);
    }


    /**
     * 获取收藏的视频
     */
    public static void getCollectedVideo(Context context, String page, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", page);
        commonPost(context, BASE_URL + "user/getcollectedvideo", params, responseHandler);
    }

    /**
     * 获取浏览历史
     */
    public static void getWatchHistory(Context context, String page, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", page);
        commonPost(context, BASE_URL + "user/getwatchhistory", params, responseHandler);
    }

    /**
     * 获取赚取历史
     */
    public static void getScoreHistory(Context context, String page, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", page);
        commonPost(context, BASE_URL + "user/getscorehistory", params, responseHandler);
    }

    /**
     * 获取消费规则
     */
    public static void getScoreRule(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "user/getscorerule", params, responseHandler);
    }

    /**
     * 消费
     */
    public static void costScore(Context context, String ruleId, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", ruleId);
        // The rule id travels under the key "id", not "ruleId".
        commonPost(context, BASE_URL + "user/costscore", params, responseHandler);
    }

    /**
     * 获取积分列表是否开启
     */
    public static void getScoreOpen(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "user/getscoreopen", params, responseHandler);
    }


    /**
     * 获取积分
     */
    public static void getScoreWatch(Context context, String videoDetailId, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("videoDetailId", videoDetailId);
        commonPost(context, BASE_URL + "user/getscorewatch", params, responseHandler);
    }

    /**
     * 获取积分
     */
    public static void getScoreSave(Context context, String videoDetailId, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("videoDetailId", videoDetailId);
        commonPost(context, BASE_URL + "user/getscoresave", params, responseHandler);
    }

    /**
     * 获取积分
     */
    public static void getScoreCollect(Context context, String videoId, String thirdType, String type, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("videoId", videoId);
        params.put("thirdType", thirdType);
        params.put("type", type);
        // All three values are put even when null. The map is then handed to RequestParams as it
        // stands.
        commonPost(context, BASE_URL + "user/getscorecollect", params, responseHandler);
    }

    /**
     * 获取积分
     */
    public static void getScoreShare(Context context, String platform, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sharePlatform", platform);
        commonPost(context, BASE_URL + "user/getscoreshare", params, responseHandler);
    }

    /**
     * 首页广告
     */
    public static void getHomeAd(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "home/gethomead", params, responseHandler);
    }

    /**
     * 首页 GETHOMETYPE
     */
    public static void getHomeType(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "home/gethometype", params, responseHandler);
    }

    /**
     * 按类型分页获取更多视频
     */
    public static void getMoreVideo(Context context, String type, String page, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        params.put("page", page);
        commonPost(context, BASE_URL + "home/getmorevideo", params, responseHandler);
    }

    /**
     * 获取分类
     */
    public static void getClass(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "class/getclass", params, responseHandler);
    }

    /**
     * 获取热门明星
     */
    public static void getHotStars(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "class/gethottype", params, responseHandler);
    }

    /**
     * 获取更多明星的视频
     *
     * @param starId
     * @param page
     * @param responseHandler
     */
    public static void getHotStarsVideo(Context context, String starId, String page, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("starId", starId);
        params.put("page", page);
        commonPost(context, BASE_URL + "class/gethotstarsvideo", params, responseHandler);
    }


    /**
     * 获取视频列表
     *
     * @param starId
     * @param homeType
     * @param videoType
     * @param page
     * @param responseHandler
     */
    public static void getVideoList(Context context, String starId, String homeType, String videoType, String page, String order, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("starId", starId);
        params.put("homeType", homeType);
        params.put("videoType", videoType);
        params.put("page", page);
        params.put("order", order);
        // Five filters are always sent together, so a caller wanting no filter must still pass
        // some value for each.
        commonPost(context, BASE_URL + "class/getvideolist", params, responseHandler);
    }

    /**
     * 相似推荐
     *
     * @param id
     * @param responseHandler
     */
    public static void getMVideoList(Context context, String id, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", id);
        commonPost(context, BASE_URL + "other/getintersection", params, responseHandler);
    }

    /**
     * 首页 视频(下)
     *
     * @param parentId
     * @param responseHandler
     */
    public static void getFirstChildType(Context context, String parentId, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("parentId", parentId);
        commonPost(context, BASE_URL + "class/getfirstchildtype", params, responseHandler);
    }

    /**
     * 獲取直播列表
     *
     * @param responseHandler
     */
    public static void getVideoLiveList(Context context, String start, ResponseHandlerInterface responseHandler) {
        // Like getMeMeVideoLiveList, this bypasses commonPost and sends no signature. The start
        // value is spliced into the URL path unencoded.
        RequestParams params = new RequestParams();
        //size固定20
        asyncHttpClient.post(context, "http://www.kktv1.com/CDN/output/M/3/I/10002002/P/start-" + start + "_offset-20_platform-2/json.js", params, responseHandler);
    }

    /**
     * 获取 视频地址
     *
     * @param videoId
     * @param videoType
     * @param responseHandler
     */
    public static void getVideoDetail(Context context, String videoId, String videoType, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", videoId);
        params.put("type", videoType);
        commonPost(context, BASE_URL + "home/getvideodetail", params, responseHandler);
    }

    /**
     * 搜索反馈
     *
     * @param context
     * @param content
     * @param responseHandler
     */
    public static void advice(Context context, String content, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("content", content);
        commonPost(context, BASE_URL + "other/advice", params, responseHandler);
    }

    /**
     * 上报 kk 安装
     *
     * @param context
     * @param responseHandler
     */
    public static void kkInstall(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "other/kkinstall", params, responseHandler);
    }

    /**
     * 查询是否已收藏
     *
     * @param context
     * @param responseHandler
     */
    public static void isCollect(Context context, String videoId, String thirdType, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", videoId);
        params.put("thirdtype", thirdType);
        commonPost(context, BASE_URL + "home/iscollected", params, responseHandler);
    }

    /**
     * 获取广告
     *
     * @param context
     * @param responseHandler
     */
    public static void getAdState(Context context, String type, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        commonPost(context, BASE_URL + "user/getadstate", params, responseHandler);
    }

    /**
     * 首页  更多
     *
     * @param context
     * @param responseHandler
     */
    public static void getHomeMoreVideo(Context context, String page, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", page);
        commonPost(context, BASE_URL + "home/gethomemorevideo", params, responseHandler);
    }

    /**
     * 获取用户的Banner
     *
     * @param context
     * @param responseHandler
     */
    public static void getUserBanner(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "user/getuserbanner", params, responseHandler);
    }

    /**
     * 对第三方的视频播放地址进行处理
     */
    public static void getThirdVideo(Context context, String url, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("url", url);
        // The six-argument form with isAsync false blocks the calling thread until the response
        // handler has run. Callers of this and the other synchronous calls must already be off the
        // main thread.
        commonPost(context, BASE_URL + "other/getthirdvideo", params, null, responseHandler, false);
    }

    /**
     * 对第三方的视频播放地址进行处理
     */
    public static void getThirdVideoRequest(Context context, String videoDetailId, String url, String step, String urlType, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", videoDetailId);
        params.put("url", url);
        params.put("step", step);
        params.put("data", urlType);
        commonPost(context, BASE_URL + "other/getthirdvideorequest", params, null, responseHandler, false);
    }


    /**
     * 对第三方的视频播放地址进行解析
     */
    public static void parseVideoUrl(Context context, String baseurl, String videoDetailId, String urlType, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", videoDetailId);
        params.put("data", urlType);
        params.put("url", baseurl);
        commonPost(context, BASE_URL + "other/parsevideo", params, null, responseHandler, false);
    }

    /**
     * 上报第三方视频的播放错误
     *
     * @param context
     * @param responseHandler
     */
    public static void setVideoError(Context context, String data, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("data", data);
        // The five-argument overload defaults to asynchronous. This is the only difference from
        // setVideoErrorSy, which posts the same data to the same path synchronously.
        commonPost(context, BASE_URL + "other/setvideoerror", params, null, responseHandler);
    }

    /**
     * 上报第三方视频的播放错误
     * 同步
     *
     * @param context
     * @param responseHandler
     */
    public static void setVideoErrorSy(Context context, String data, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("data", data);
        // This is the blocking twin of setVideoError. It is useful where the caller needs the
        // report finished before it continues.
        commonPost(context, BASE_URL + "other/setvideoerror", params, null, responseHandler, false);
    }


    /**
     * 获取微信广告
     */
    public static void getWxAd(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "other/getwxad", params, null, responseHandler);
    }


    /**
     * 上传微信广告点击
     */
    public static void wxClickAction(Context context, String id, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", id);
        commonPost(context, BASE_URL + "other/wxclickaction", params, null, responseHandler);
    }

    public static void getNotice(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "other/getnotice", params, responseHandler);
    }

    /**
     * 獲取真實地址
     *
     * @param url
     * @param responseHandler
     */
    public static void getRealUrl(Context context, String urlId, String url, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("url", url);
        params.put("id", urlId);
        // Both the url and its id are sent, and the call is synchronous like the other third-party
        // address calls.
        commonPost(context, BASE_URL + "other/getrealurl", params, null, responseHandler, false);
    }

    /**
     * 获取立即播视频播放地址(注册)请求说明
     *
     * @param responseHandler
     */
    public static void getLSRegisterUrlRequest(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // These three calls send only the common fields and block the calling thread.
        commonPost(context, BASE_URL + "other/getlstegisterurl", params, null, responseHandler, false);
    }

    /**
     * 获取立即播视频播放地址(激活)请求说明
     *
     * @param responseHandler
     */
    public static void getLSActiveUrlRequest(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "other/getlsactiveurl", params, null, responseHandler, false);
    }

    /**
     * 获取立即播视频播放地址(登录)请求说明
     *
     * @param responseHandler
     */
    public static void getLSLoginUrlRequest(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "other/getlsloginurl", params, null, responseHandler, false);
    }

    /**
     * 上传视频请求结果位响应结果
     *
     * @param responseHandler
     */
    public static void reportRequestResult(Context context, String type, String header, String data, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        params.put("data", data);
        params.put("header", header);
        // Header and data are forwarded as opaque strings. The server decides by type how to read
        // them.
        commonPost(context, BASE_URL + "other/reportrequestresult", params, null, responseHandler, false);
    }


    /**
     * 获取直播分类
     *
     * @param responseHandler
     */
    public static void getZhiBoClass(Context context, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        commonPost(context, BASE_URL + "zhibo/getclass", params, responseHandler);
    }

    /**
     * 获取直播列表
     *
     * @param responseHandler
     */
    public static void getZhiBoList(Context context, String classid, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", classid);
        commonPost(context, BASE_URL + "zhibo/getzhibolist", params, responseHandler);
    }

    /**
     * 获取直播详情
     *
     * @param responseHandler
     */
    public static void getZhiBoDetail(Context context, String zhiboid, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", zhiboid);
        commonPost(context, BASE_URL + "zhibo/getzhibodetail", params, responseHandler);
    }

    /**
     * Mutates and returns the same map it is given. The signature is built from packagename + (uid
     * if non-empty, else device) + the lowercase system entry + time + a fixed salt, then hashed
     * with MD5Utils.getMD532.
     */
    public static LinkedHashMap<String, String> validateParams(LinkedHashMap<String, String> params, long time, String packagename) {
        // Map keys are case-sensitive, so this capitalised "System" entry is sent but does not
        // feed the signature. The signature reads the lowercase "system" entry.
        params.put("System", "1");
        // 安全验证
        StringBuilder sign = new StringBuilder();
        // For example, with package p, uid "", device d, system "1" and time 1000, the string is
        // "pd11000" followed by the salt. With uid "u7" it becomes "pu711000" plus the salt.
        sign.append(packagename)
                .append(StringUtils.isEmpty(params.get("uid")) ? params.get("device") : params.get("uid"))
                .append(params.get("system"))
                .append(time)
                .append("SIGN_SALT_PLACEHOLDER");
        if (isDebug)
            Log.i(TAG, "sign: " + sign);
        // The time used here must be the same value the caller put under timestamp, so that the
        // server can rebuild the same string.
        params.put("Sign", MD5Utils.getMD532(sign.toString()));
        // Added after signing, so Platform is sent but is not part of the signed string.
        params.put("Platform", "Android");

        return params;
    }

    /**
     * Private convenience overload that always uses the async client.
     */
    private static void commonGet(Context context, String url, LinkedHashMap<String, String> params, ResponseHandlerInterface responseHandler) {
        commonGet(context, url, params, responseHandler, true);
    }

    /**
     * Unlike commonPost, this path does no proxy check and adds no device, system, version or uid
     * entries. The signature uses whatever uid or device and lowercase system values the caller's
     * map already holds.
     */
    public static void commonGet(Context context, String url, LinkedHashMap<String, String> params, ResponseHandlerInterface responseHandler, boolean isasync) {
        // 加入包名
        params.put("Package", context.getPackageName());

        // 时间戳
        long time = System.currentTimeMillis();
        // The timestamp is read once and shared with validateParams, so the sent value and the
        // signed value cannot drift apart.
        params.put("timestamp", time + "");

        // Signing must happen after Package and timestamp are in the map, because validateParams
        // reads from that same map.
        RequestParams requestParams = new RequestParams(validateParams(params, time, context.getPackageName()));

        // Logged on every call, independent of isDebug, including the Sign value.
        Log.i(TAG, "get url: " + url + "?" + requestParams.toString());
        // The async client returns at once and delivers to the handler later. The sync client runs
        // the request on the calling thread.
        if (isasync) {
            asyncHttpClient.get(context, url, requestParams, responseHandler);
        } else {
            syncHttpClient.get(context, url, requestParams, responseHandler);
        }
    }

    /**
     * Shortest overload: no files, asynchronous.
     */
    private static void commonPost(Context context, String url, LinkedHashMap<String, String> params, ResponseHandlerInterface responseHandler) {
        commonPost(context, url, params, null, responseHandler);
    }

    /**
     * Adds files while keeping asynchronous mode. Every endpoint in this class passes null here.
     */
    private static void commonPost(Context context, String url, LinkedHashMap<String, String> params, HashMap<String, File> files, ResponseHandlerInterface responseHandler) {
        commonPost(context, url, params, files, responseHandler, true);
    }

    /**
     * Core request path. It checks the proxy, fills the common fields, signs, attaches any files,
     * then sends with the client chosen by isAsync.
     */
    private static void commonPost(Context context, String url, LinkedHashMap<String, String> params, HashMap<String, File> files, ResponseHandlerInterface responseHandler, boolean isAsync) {
        // Proxy.getDefaultHost is only consulted from API 17 upward. On older devices requests go
        // out without this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A non-blank default host means a system proxy is configured.
            String proHost = Proxy.getDefaultHost();
            if (!StringUtils.isBlank(proHost)) {
                //判断是否用了代理
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "请断开网络代理连接...", Toast.LENGTH_SHORT).show();
                    }
                });
                // Returns without sending, so the response handler receives no callback at all. A
                // caller waiting on a synchronous call simply returns with nothing delivered.
                return;
            }
        }
        // 加入设备Id
        DeviceUuidFactory deviceUuid = new DeviceUuidFactory(context);
        // Always overwrites any device value the endpoint method put, so the signature falls back
        // to this UUID when uid is empty.
        params.put("device", deviceUuid.getDeviceUuid().toString());

        // 加入包名
        params.put("packagename", context.getPackageName());

        // 客户端类型
        params.put("system", "1");

        // 版本号
        int version = PackageUtils2.getVersionCode(context);
        // The version code is sent as a decimal string, for example 12 becomes "12".
        params.put("version", version + "");

        // 时间戳
        long time = System.currentTimeMillis();
        // Read once and passed to validateParams as well, so timestamp and signature agree.
        params.put("timestamp", time + "");

        // 获取UserId, 如果未登录, 则为空
        SharedPreferences userSP = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Defaults to "" when the user has never stored a uid. That makes StringUtils.isEmpty true
        // in validateParams, so the signature uses device instead.
        String uid = userSP.getString("uid", "");
        params.put("uid", uid);

        // All common fields must be in the map before this line, since validateParams reads uid,
        // device and system from it.
        RequestParams requestParams = new RequestParams(validateParams(params, time, context.getPackageName()));

        // Logs the full parameter set, including uid and Sign, on every call.
        Log.i(TAG, "post url: " + url + "?" + requestParams.toString());
        // 加入文件参数
        if (files != null) {
            // Files are added after signing, so they are not covered by the signature.
            Iterator<Map.Entry<String, File>> iterator = files.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, File> entry = iterator.next();
                try {
                    // A missing file throws FileNotFoundException. The exception is caught and
                    // printed, and the request is still sent without that file.
                    requestParams.put(entry.getKey(), entry.getValue());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // The sync branch blocks the calling thread until the handler has run.
        if (isAsync) {
            asyncHttpClient.post(context, url, requestParams, responseHandler);
        } else {
            syncHttpClient.post(context, url, requestParams, responseHandler);
        }
    }

    /**
     * 公共get
     */
    public static void commonGet(Context context, String url, RequestParams requestParams, ResponseHandlerInterface responseHandler, boolean isAsync) {
        // Same proxy check as commonPost. The caller's RequestParams are sent as they are, with no
        // common fields and no signature added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String proHost = Proxy.getDefaultHost();
            if (!StringUtils.isBlank(proHost)) {
                //判断是否用了代理
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "请断开网络代理连接...", Toast.LENGTH_SHORT).show();
                    }
                });
                // Returns without sending, so the handler never receives a callback.
                return;
            }
        }
        // The async branch returns at once. The sync branch blocks the calling thread until the
        // handler has run.
        if (isAsync) {
            asyncHttpClient.get(context, url, requestParams, responseHandler);
        } else {
            syncHttpClient.get(context, url, requestParams, responseHandler);
        }
    }

    /**
     * 公共get
     */
    public static void commonGet(Context context, String url, ResponseHandlerInterface responseHandler, boolean isAsync) {
        // No proxy check and no parameters: the URL is fetched exactly as given.
        if (isAsync) {
            asyncHttpClient.get(context, url, responseHandler);
        } else {
            syncHttpClient.get(context, url, responseHandler);
        }
    }

    /**
     * 对第三方的直播播放地址进行处理
     */
    public static void getTVErrorRequest(Context context, String id, String beizhu, String step, String data, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", id);
        params.put("beizhu", beizhu);
        params.put("step", step);
        params.put("data", data);
        // Sent synchronously, so the caller gets the server's answer before continuing. Beizhu and
        // step are passed through as given.
        commonPost(context, BASE_URL + "zhibo/getthirdzhiborequest", params, null, responseHandler, false);
    }


    /**
     * 对第三方的直播播放地址进行解析
     */
    public static void parseZhiBoUrl(Context context, String id, String beizhu, String urlType, ResponseHandlerInterface responseHandler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", id);
        params.put("data", urlType);
        params.put("beizhu", beizhu);
        // Same shape as parseVideoUrl, with beizhu sent alongside id, data and the live-stream
        // path. It also blocks the caller.
        commonPost(context, BASE_URL + "zhibo/parsezhibourl", params, null, responseHandler, false);
    }


}
