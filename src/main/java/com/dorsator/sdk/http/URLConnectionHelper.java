/*
 * Prepares, signs and sends the SDK's HTTP requests. fillParamMap merges caller parameters with
 * common device, game and user fields in a map sorted by key. makeUrlParam turns that map into a
 * URL-encoded query string ending in a signature, which is the MD5 of the raw values joined with
 * "#" plus the SDK secret. get and post send such a string and return the response body.
 * getVoucher and postVoucher repeat a request on a background thread, waiting a little longer
 * after each failure, until one attempt succeeds.
 */
package com.dorsator.sdk.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dorsator.sdk.GBSDKConstant;
import com.dorsator.sdk.model.GameModel;
import com.dorsator.sdk.ui.webview.cookiemanager.GBCookieManager;
import com.dorsator.sdk.util.GBMD5;
import com.dorsator.sdk.util.log.GBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 网络请求辅助类
 *
 */
public class URLConnectionHelper {
    //POST请求
    private static final String TYPE_POST = "POST";
    //GET请求
    private static final String TYPE_GET = "GET";


    /**
     * 将公共参数填充到映射中<br>
     * @param map 参数映射
     * @return 填充之后的参数映射
     */
    public static Map<String, String> fillParamMap(Map<String , String> map) {
        Map<String , String> newMap;

        // Keys are kept in ascending String order, and this order fixes the order of values fed
        // into the signature. A null key would throw from compareTo.
        newMap = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                }
        );

        // 服务上传参数约束
        if(null != map) {
            Set<Map.Entry<String, String>> set = map.entrySet();
            // Caller entries go in first, so any common field put below with the same name, such
            // as "time", replaces the caller's value.
            for (Map.Entry<String, String> entry : set)
            {
                newMap.put(entry.getKey(), entry.getValue());
            }
        }
        // 服务上传参数约束
        int time = (int) (System.currentTimeMillis() / 1000L);
        newMap.put("sdkVr", GBSDKConstant.SDKVersion);
        newMap.put("market", GameModel.getInstance().market);
        newMap.put("gameId", GameModel.getInstance().gameID);
        newMap.put("lang", GameModel.getInstance().language);
        newMap.put("packageName", GameModel.getInstance().packageName);
        newMap.put("gameVr", GameModel.getInstance().gameVersion);
        newMap.put("deviceId", GameModel.getInstance().deviceID);
        newMap.put("advertisingId", GameModel.getInstance().advertisingID);
        newMap.put("androidId", GameModel.getInstance().androidID);
        // Seconds since the epoch, narrowed to int and sent as decimal text.
        newMap.put("time", "" + time);
        newMap.put("model", Build.MODEL);
        newMap.put("osSdk", Build.VERSION.SDK_INT + "");
        newMap.put("os", Build.VERSION.RELEASE);
        if (GameModel.getInstance().userModel != null && GameModel.getInstance().userModel.uid != null) {
            // Adds uid only when it is non-null and non-empty; an empty uid is left out rather
            // than sent as "".
            if (GameModel.getInstance().userModel.uid.compareToIgnoreCase("") != 0) {
                newMap.put("uid", GameModel.getInstance().userModel.uid);
            }
        }
        return newMap;
    }

    /**
     * 根据传入的map，生成签名<br/>
     *
     * @param map 参数映射
     * @return MD5签名
     */
    public static String makeSign(Map<String, String> map) {
        // Walks the keys in the map's own iteration order, adding each value and then "#",
        // followed by the secret. For {a:"1", b:"2"} the input is "1#2#" plus the secret, so the
        // result matches makeUrlParam only for a key-sorted map.
        String codeStr = "";
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            codeStr += (map.get(key) + "#");
        }
        codeStr += GameModel.getInstance().sdkSecret;
        return GBMD5.md5String(codeStr);
    }

    /**
     * 根据服务信息映射生成访问的URL<br/>
     *
     * @param map 参数映射
     * @return url
     */
    public static String makeUrlParam(Map<String, String> map)
    {
        // Going through fillParamMap adds the common fields and the sorted order that the
        // server-side signature relies on.
        Map<String , String> newMap = fillParamMap(map);
        String retStr = "";
        String codeStr = "";
        Set<String> newMapSet = newMap.keySet();
        
        try
        {
            for (String key : newMapSet)
            {
                String value = newMap.get(key);
                if(null == value)
                {
                    // A null value becomes "", both in the query and in the signature input.
                    value = "" ;
                }
                // The query gets the encoded value while the signature uses the raw one. For
                // example, "a b" is sent as "a+b" but signed as "a b#". Each pair ends with "&",
                // so signature can be added last with no separator.
                retStr += (key + "=" + URLEncoder.encode(value, "UTF-8") + "&");
                codeStr += (value + "#");
            }

        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported on the platform, so this branch is not expected to run.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        codeStr += GameModel.getInstance().sdkSecret;
        // The signature is appended last and is not part of its own input.
        retStr += "signature" + "=" + GBMD5.md5String(codeStr);
        return retStr;
    }

    /**
     * get 请求
     *
     * @param url   接口地址
     * @param param 请求参数
     * @return 结果
     * @throws Exception
     */
    public static String get(String url, String param) throws Exception {
        // Sends no cookies to the cookie manager and needs no Context.
        return get(url, param, false, null);
    }
    
    /**
     * get 请求
     *
     * @param url   接口地址
     * @param param 请求参数
     * @return 结果
     * @throws Exception
     */
    public static String get(String url, String param, boolean isCookie, Context context) throws Exception {
        String result = "";
        BufferedReader in = null;
        try {
            // "?" is always added, so an empty param requests "url?", unlike url(), which leaves
            // the address unchanged.
            String urlName = url + "?" + param;
            GBLog.i("urlName = ", urlName);
            URL realUrl = new URL(urlName);
            URLConnection connection = realUrl.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.connect();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Each line is prefixed with "\n", so a non-empty body starts with a newline and
                // an empty body returns "".
                result+=("\n" + line);
            }
            // Cookies are stored only after the whole body has been read without error.
            if (isCookie) {
                GBCookieManager.getInstance().setmCookieList(context, connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so callers, including CVThread, see the
            // failure; finally still closes the reader.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 失败后延时重试的GET请求
     * @param url
     * @param param
     * @param delay
     * @param addTime
     * @param listener
     */
    public static void getVoucher(String url, String param, long delay, long addTime, ConnectVoucherListener listener)
    {
        new ConnectVoucher(TYPE_GET, url, param, delay, addTime, listener).connect();
    }

    /**
     * post 请求
     *
     * @param url   接口地址
     * @param param 请求参数
     * @return 结果
     * @throws Exception
     */
    public static String post(String url, String param) throws Exception {
        return post(url, param, false, null);
    }
    
    /**
     * post 请求
     *
     * @param url   接口地址
     * @param param 请求参数
     * @return 结果
     * @throws Exception
     */
    public static String post(String url, String param, boolean isCookie, Context context) throws Exception {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            GBLog.i("POST url and params", "url = " + url + "params = " + param);
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            // Enabling output makes the HTTP connection send the request as POST. The body is
            // written as given, with no content type set here.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            // Flushes the body before the response is read.
            out.flush();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while((line = in.readLine()) != null){
                result += "\n" + line;
            }
            if (isCookie) {
                GBCookieManager.getInstance().setmCookieList(context, conn);
            }
        } catch(Exception e){
            e.printStackTrace();
            throw e;
        } finally{
            try{
                if(out != null){
                    out.close();
                }
                if(in != null){
                    in.close();
                }
            } catch(IOException ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 失败后延时重试的POST请求
     * @param url
     * @param param
     * @param delay
     * @param addTime
     * @param listener
     */
    public static void postVoucher(String url, String param, long delay, long addTime, ConnectVoucherListener listener)
    {
        new ConnectVoucher(TYPE_POST, url, param, delay, addTime, listener).connect();
    }

    /**
     * Holds the retry state for one request and lives until a request succeeds.
     */
    private static class ConnectVoucher
    {
        private long addTime = 0;
        private long delayTime = 0;
        private boolean connectDone = false;
        private String url;
        private String paramStr;

        /**
         * Built with no Looper argument, so it binds to the creating thread's Looper. getVoucher
         * and postVoucher must therefore be called on a thread that has one.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Each retry runs on a new thread, keeping network work off the Looper thread.
                new CVThread().start();
                return false;
            }
        });

        private ConnectVoucherListener listener;
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Fires after postDelayed's wait and hands control back to the Handler callback
                // above.
                handler.sendEmptyMessage(0);
            }
        };
        private String type;

        private ConnectVoucher(String type, String url, String param, long delay, long addTime, ConnectVoucherListener listener)
        {
            this.type = type;
            this.url = url;
            this.paramStr = param;
            this.listener = listener;
            this.delayTime = delay;
            this.addTime = addTime;
        }

        private void connect()
        {
            // The first attempt runs at once, without going through the Handler.
            new CVThread().start();
        }

        private class CVThread extends Thread
        {
            @Override
            public void run()
            {
                if(!connectDone)
                {
                    try {
                        // GETs and POSTs here send no cookies to the cookie manager.
                        String result = type.equals(TYPE_POST) ? post(url, paramStr) : get(url, paramStr);
                        if(null != listener)
                        {
                            // Runs on the worker thread, not on the Looper thread.
                            listener.afterConnected(result);
                        }
                        // Set only after the listener returns, so an exception thrown by the
                        // listener also leads to a retry.
                        connectDone = true;
                    } catch (Exception e) {
                        // 失败后延长等待时间再重试
                        delayTime += addTime;
                        // The wait grows on each failure, with no cap on the number of tries. With
                        // delay 1000 and addTime 500, the retries come after 1500, 2000, 2500 ms
                        // and so on.
                        handler.postDelayed(runnable, delayTime);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Leaves url unchanged when param is null or empty; otherwise joins the two with "?".
     */
    public static String url(String url, String param)
    {
        if(null == param || param.equals(""))
        {
            return url;
        }
        return url + "?" + param;
    }

    /**
     * Callback for getVoucher and postVoucher, called once with the response body of the first
     * attempt that succeeds.
     */
    public static abstract class ConnectVoucherListener
    {
        public abstract void afterConnected(String reData);
    }
}
