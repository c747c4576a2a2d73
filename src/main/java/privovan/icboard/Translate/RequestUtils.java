/*
 * Sends one word to an HTTP translation endpoint and hands back the translated text through an
 * HttpCallBack on the calling thread. Each request carries a random salt and a signature over the
 * app id, word, salt and key. The JSON reply is reduced to its first "dst" value, URL-decoded and
 * lowercased. Errors during the request or parsing reach onFailure, while errors while building
 * the URL are thrown to the caller.
 */
package privovan.icboard.Translate;

import privovan.icboard.cutomListener.HttpCallBack;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于请求百度翻译接口
 */

public class RequestUtils {

    private static  final  String UTF8="utf-8";
    // APP ID
    private static final String appId = "YOUR_APP_ID";
    // 密钥
    private static final String token = "YOUR_SECRET_KEY";
    // 请求地址
    private static final String url = System.getProperty("icboard.translate", "https://api.fanyi.baidu.com/api/trans/vip/translate");

    /**
     * Shared across calls and used only for the salt, which ranges from 0 to 9999.
     */
    private static final Random random = new Random();


    /**
     * 翻译主方法
     *
     * @param word
     * @param from
     * @param to
     * @throws Exception
     */
    public  static void translate(String word, String from, String to, HttpCallBack mCallBack) throws Exception {
        // 生成随机数
        int salt = random.nextInt(10000);
        // The signed text is appId, word, salt and token concatenated, so salt 42 puts "42"
        // between the word and the token. The same salt goes into the query.
        String src = appId + new String(word.getBytes(), UTF8) + salt + token;
        // 生成签名
        String sign = MD5Encoder.encode(new String(src.getBytes(), UTF8));
        // 组建请求url
        URL url = new URL(RequestUtils.url + "?q=" + URLEncoder.encode(word, UTF8) + "&from=" + from + "&to=" + to
                + "&appid=" + appId + "&salt=" + salt + "&sign=" + sign);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each time out after 8 seconds, and a timeout reaches onFailure.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // 获取服务端响应
            InputStream inputStream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
           // 解析数据
            mCallBack.onSuccess(solveJson(sb.toString()).toLowerCase());

        } catch (Exception e) {
            e.printStackTrace();
            mCallBack.onFailure(e.getMessage());
        }

        finally {
            // conn is null only if openConnection failed.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * 处理获得的数据
     *
     * @param json
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String solveJson(String json) throws JSONException, UnsupportedEncodingException {
        // 将String类型的json转Json对象
        JSONObject jo = new JSONObject(json);
        // 将Json对象格式的数据转为JsonArray数据
        JSONArray ja = (JSONArray) jo.get("trans_result");
        // 取出对应翻译后结果, 由于trans_result的数组只有一个元素, 找到地址0.
        String code = ((JSONObject) ja.get(0)).getString("dst");

        code = URLDecoder.decode(code, "utf-8");

        // A single Latin letter gets a hyphen: "A" becomes "A-", then "a-".
        if (code.length() == 1 && code.matches("[a-zA-Z]")) {
            code = code + "-";
        }

        return code.toLowerCase();
    }
}
