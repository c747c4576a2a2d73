/*
 * Collects app-wide constants: preference and database names, table names, storage paths, integer
 * flags for thread and request results, and negative key codes for switching keyboards. It also
 * holds download states, guide-page keys, the runtime permissions to request, and server URLs.
 * Every URL is built by appending a path to one root, which is read from a system property with a
 * built-in fallback. Two fields are not final and get their values once, when the class is first
 * loaded: the system language and the permission list.
 */
package privovan.icboard.utils;

import android.Manifest;
import android.os.Build;

import java.util.Locale;

public class ConstantValus {

    public static final String PREFNAME = "ePinyin";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String SECURITY_KEY = "YOUR_SECURITY_KEY";
    /**
     * This is read once at class load. A later change of the default locale is not seen unless
     * this field is reassigned.
     */
    public static String SYSTEM_LANGUAGE = Locale.getDefault().getLanguage();   // 查看当前系统语言
    public static final String DATABASENAME = "input.db";
    public static final String TABLE_SELECT = "tb_select_chinese";                // 选择的中文表
    public static final String TABLE_DOWNLOAD_GROUP_FILE = "tb_download_group";   // 下载组文件表
    // 存储路径
    public static final String GESTURE_PATH = "data/data/privovan.icboard/gesture";
    public static final String GROUP_PATH = "/ICboard/group";                     // 分组路径
    /**
     * This code and the keyboard-switching codes below are all negative and differ from one
     * another, so a single switch can tell each one apart.
     */
    public static final int EXCHANGE_CODE = -1; // 切换键盘对应的静态变量
    public static final int THREADSUCCESS = 291;                                        //某个线程成功的标记
    public static final int THREADFALUE = 292;                                        //某个线程失败的标记
    public static final String WRITEENGLISH = "write_english";                                            // 英文词库
    public static final String TABLE_ENGLISH_UNIGRAM = "tb_english_unigram";                                         //UNIGRAM 表
    /**
     * This count and the bigram count are fixed numbers, not read from the tables, so they must be
     * changed by hand if the word lists change.
     */
    public static final int TABLE_ENGLISH_UNIGRAM_COUNT = 5040;                                     //UNIGRAM 表的单词数目
    public static final String TABLE_ENGLISH_BIGRAM = "tb_english_bigram";                                                  //BIGRAM 表
    public static final int TABLE_ENGLISH_BIGRAM_COUNT = 5883;                                              //BIGRAM 表的单词数目
    //---------------------------仿手机键盘声明变量---------------------------
    public static final int ENTER_CODE = 10;   // 换行
    public static final int TO_CHINESE_KEYBOARD = -1023;
    public static final int ADDLABEL = -1033;

    //---------------------------仿全键盘声明变量---------------------------
    public static final int TO_ENGLISH_KEYBOARD = -1024;
    public static final int TO_ENGLISH_UPPER_KEYBOARD_AI = -1031;

    public static final int TO_SYMBOL_CHINESE_KEYBOARD = -1026;
    public static final int TO_SYMBOL_CHINESE_MORE_KEYBOARD = -1027;
    public static final int TO_SYMBOL_ENGLISH_KEYBOARD = -1028;
    public static final int TO_SYMBOL_ENGLISH_KEYCODE_AI = -1038;

    public static final int TO_SYMBOL_ENGLISH_MORE_KEYBOARD = -1029;
    public static final int TO_SYMBOL_ENGLISH_MORE_KEYBOARD_AI = -1039;
    public static final int TO_ENGLISH_AI = -1030;

    public static final int TO_ENGLISH_UPPER_KEYBOARD = -1025;
    public static final int DELETE = -5;
    public static final int FREQUENT_LABEL = -1032;
    /**
     * Download states for a group file, running from not started through in progress to finished,
     * with failure as a separate value.
     */
    public static final int DOWNLOAD = 0x01;
    public static final int DOWNLOADING = 0x02;
    public static final int DOWNLOADED = 0x03;
    public static final int DOWNLOAD_FAILURE = 0x04;

    // 手势、长按、翻译引导页
    public static final String CREATE_LEADER = "create_leader"; // 创建组引导页
    public static final String GESTURE_LEADER = "gesture_leader"; // 手势引导页
    public static final String LONGPRESS_LEADER = "longpress_leader"; // 长按引导页
    public static final String TRANSLATE_LEADER = "translate_leader"; // 翻译引导页

    public static final String FIRSTSHOWVIDEO = "firstShowVideo"; // 首次显示引导视频
    public static final String OPEN_VOICE = "openVoice"; // 开始监听声音

    public static String[] Permissions;  // 请求的权限
    static {
        // Runtime permissions only exist from Android 6.0 (API 23), so older versions get an empty
        // array and nothing is requested there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Permissions = new String[]{};
        } else {
            Permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            };
        }
    }

    //------------------------------网络服务-------------------------------
    public static final int REQUESTSUCCESS = 512;                           // 连接请求成功标记
    public static final int REQUESTFAILURE = 1280;                               //请求失败标记
    public static final int REQUEST_USEABLE = 2184;
    // 所有请求的地址根目录; the system property icboard.server moves it (and every path below)
    public static final String REQUESTROOT = System.getProperty("icboard.server", "http://203.0.113.10:8080/InputService");
    /**
     * The trailing slash lets a file name be appended directly.
     */
    public static final String UPLOADROOT = REQUESTROOT + "/upload/";
    /**
     * This resolves to the root followed by /upload/group/, and DOWNLOADAPKROOT to the root
     * followed by /upload/apk/. Because the root is read at class load, the icboard.server
     * property must be set before this class is first touched.
     */
    public static final String DOWNLOADFILEROOT = UPLOADROOT + "group/"; // 下载文件根路径
    public static final String DOWNLOADAPKROOT = UPLOADROOT + "apk/";
    /**
     * The endpoints from here on are complete URLs with no trailing slash.
     */
    public static final String REQUEST_ALL_GROUP = REQUESTROOT + "/group/findAll"; // 请求所有组分类

    // 更新版本.
    public static final String CHECKVERSION = REQUESTROOT + "/imeVersion/checkVersion"; // 查看版本

    // 检查设备信息的路径
    public static final String GETDEVICEINFO = REQUESTROOT + "/deviceInline/findDeviceByDeviceId";

    public static final String DEVICEID = "deviceId";

    // 注册设备
    public static final String REGISTERURL = REQUESTROOT + "/deviceInline/register";

    // 请求反馈
    public static final String REQUESTFEEDBACK = REQUESTROOT + "/feedback/uploadFeedback";

    //插入APK程序异常
    public static final String INSERTAPKEXCEPTION = REQUESTROOT + "/appException/insert";

    // 同步未保存到服务器的数据
    public static final String INSERTDICTIONARYRECORD = REQUESTROOT + "/dictionaryRecord/insert";
    public static final String INSERTTRANSLATIONRECORD = REQUESTROOT + "/translationRecord/insert";

    //通过词查找词性
    public static final String REQUESTDITIONARY = REQUESTROOT + "/wordInfo/findWord"; // 请求词典

    //通过词查找网络词性
    public static final String REQUESTWEBWORD = REQUESTROOT + "/wordInfo/requestWebWord";

    public static final String RESUMEFREQUENCY = "resume_frequency";
    public static final String previousKeyboard = "keyboard";

    public static final String APK_DOWNLOAD_PATH = "data/data/privovan.icboard";

    //---------------------------科大讯飞语音识别---------------------------
    public static final String XUNFEI_APPID = "YOUR_XUNFEI_APPID";   //科大讯飞语音识别

}
