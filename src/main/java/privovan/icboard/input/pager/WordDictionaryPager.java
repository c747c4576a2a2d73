/*
 * Shows the keyboard's dictionary page for one word. initDate posts the word's Chinese text to a
 * dictionary URL with OkHttp, and the callbacks hand results back through mHandler, so the views
 * change on the handler's thread. A JSON answer is parsed with Gson, reordered so the entry whose
 * pinyin matches the word's comes first, and cut to one example. RecyclerViewAdapter then flattens
 * it into group, meaning, split and example rows. An empty or unparsable answer instead starts a
 * ThreadManager with the word and its pinyin from pinyin4j, and its results come back as messages
 * 18 and 19 into the single example view.
 */
package privovan.icboard.input.pager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import dictionary.customView.WordExampleView;
import dictionary.entity.WordInfo;

import privovan.icboard.R;
import privovan.icboard.ThreadEvent.TransferEvent;
import privovan.icboard.entity.Word;
import privovan.icboard.input.view.SoftKeyBoardContainer;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.DeviceUtils;
import privovan.icboard.utils.NetUtil;
import privovan.icboard.utils.ThreadManager;
import privovan.icboard.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WordDictionaryPager extends BasePager {
    /**
     * Built with no Looper argument, the handler is bound to the Looper of the thread that
     * constructs the pager; the OkHttp callbacks reach the views only through it, and the
     * ThreadManager is given it too. Codes: 0 carries a Word to look up, 16 the Chinese text of a
     * word with no entry, 17 a parsed WordInfo, and 18 and 19 are the two codes handed to
     * ThreadManager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Word word = (Word) msg.obj;
                    requestForDictionary(word);
                    break;
                // Falls back to the manual path, which shows the word in the example view without
                // dictionary rows.
                case 16:
                    String info = (String) msg.obj;
                    showInfoManually(info);
                    break;
                // This is the one place initState becomes initSuccess, so getInitState reports
                // success only after a parsed entry has been put on screen.
                case 17:
                    WordInfo wordInfo = (WordInfo) msg.obj;
                    rl_dictionary.setVisibility(View.VISIBLE);
                    show_word_without_info.setVisibility(View.GONE);
                    RecyclerViewAdapter adapter = new RecyclerViewAdapter(wordInfo);
                    rl_dictionary.setAdapter(adapter);
                    pb_word_info_wait.setVisibility(View.GONE);
                    initState = initSuccess;
                    break;
                case 18:
                    String result = (String) msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        // The result is read as three fields joined by "@", e.g. "a@b@c" gives
                        // WordExample(a, b, c); with fewer than three fields the toast is shown
                        // and the early return leaves the progress bar as it was.
                        String[] cols = result.split("@");
                        if (cols.length < 3) {
                            Toast.makeText(mContext, "当前网络不好，请稍后再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        pb_word_info_wait.setVisibility(View.GONE);
                        show_word_without_info.showExample(new WordInfo.WordExample(cols[0], cols[1], cols[2]), 0);
                    }
                    break;
                case 19:
                    String failedResult = (String) msg.obj;
                    if (!TextUtils.isEmpty(failedResult)) {
                        // Only the first two fields are used; the third part of the example is
                        // left empty.
                        String[] cols = failedResult.split("@");
                        show_word_without_info.showExample(new WordInfo.WordExample(cols[0], cols[1], ""), 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ImageButton ibt_word_info_back;
    private WordExampleView show_word_without_info;
    private RecyclerView rl_dictionary;
    private ProgressBar pb_word_info_wait;

    /**
     * The lookup started by the latest showInfoManually; each new call replaces it, and it is told
     * to exit on back and on every new initDate.
     */
    private ThreadManager threadManager;

    /**
     * View type numbers shared by the Item classes, the holders' getType, getItemViewType and
     * onCreateViewHolder.
     */
    private final int child = 0;
    private final int group = 1;
    private final int example = 2;
    private final int split = 3;

    private final int initFailure = 0;
    private final int initSuccess = 1;
    /**
     * Starts at 0, which is initFailure, by Java's default; every initDate resets it and only
     * message 17 sets initSuccess.
     */
    private int initState;

    public WordDictionaryPager(Context context, SoftKeyBoardContainer mKeyContainer) {
        super(context, mKeyContainer);
    }

    @Override
    public int getInitState() {
        return initState;
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.pager_word_info, null);
        rl_dictionary = view.findViewById(R.id.rl_dictionary);
        ibt_word_info_back = view.findViewById(R.id.ibt_word_info_back);
        pb_word_info_wait = view.findViewById(R.id.pb_word_info_wait);
        show_word_without_info = view.findViewById(R.id.show_word_without_info);
        rl_dictionary.setLayoutManager(new LinearLayoutManager(mContext));
        // Leaving the page closes the long-press state and brings the keyboard back; the current
        // ThreadManager, if one was started, is told to exit just as initDate does.
        ibt_word_info_back.setOnClickListener(v -> {
            mKeyContainer.closeLongPressLeader();
            mKeyContainer.showKeyBoard();
            if (threadManager != null) {
                threadManager.setExit(true);
            }
        });

        return view;
    }

    @Override
    public void initDate(Object obj) {
        // A lookup still running for the word shown before must not show its late result.
        if (threadManager != null) {
            threadManager.setExit(true);
        }
        // The spinner is shown and initState reset before the null check, so a null word ends with
        // a hidden spinner and a failed state.
        pb_word_info_wait.setVisibility(View.VISIBLE);
        initState = initFailure;
        if (obj == null) {
            pb_word_info_wait.setVisibility(View.GONE);
            return;
        }
        // Until a parsed entry arrives as message 17, the single example view is shown and the
        // list left from the previous word is hidden.
        rl_dictionary.setVisibility(View.GONE);
        show_word_without_info.setVisibility(View.VISIBLE);
        // The lookup is started directly here rather than through message 0, and the record call
        // is made whether or not the lookup later succeeds.
        requestForDictionary((Word) obj);
        NetUtil.insertRecord(ConstantValus.INSERTDICTIONARYRECORD);
    }

    /**
     * Posts the device serial number as userId to the dictionary-record URL; with no serial number
     * nothing is sent, and both the failure and the response are ignored, so nothing on screen
     * depends on it.
     */
    private void insertRecord() {
        String userId = DeviceUtils.getSerialNumber();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        final String url = ConstantValus.INSERTDICTIONARYRECORD;
        OkHttpClient httpClient = new OkHttpClient();
        FormBody.Builder form = new FormBody.Builder();
        form.add("userId", userId);

        Request request = new Request.Builder().url(url).post(form.build()).build();

        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
            }
        });
    }

    @Override
    public void leftMove(Object obj) {
        // Unlike initDate, a null word returns before anything changes, so the page keeps showing
        // the current word.
        if (obj == null) {
            return;
        }
        initDate(obj);
    }

    @Override
    public void rightMove(Object obj) {
        // Same as leftMove: a null word is ignored and any other goes through initDate.
        if (obj == null) {
            return;
        }
        initDate(obj);
    }

    private void requestForDictionary(final Word word) {
        // With no network the request is never sent and the spinner is hidden; initState stays
        // initFailure as initDate left it.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!NetUtil.netWorkIsAvailable(cm)) {
            ToastUtil.show(R.string.net_un_available_en, R.string.net_un_available_zh, mContext);
            pb_word_info_wait.setVisibility(View.GONE);
            return;
        }
        final String url = ConstantValus.REQUESTDITIONARY;
        OkHttpClient httpClient = new OkHttpClient();
        FormBody.Builder form = new FormBody.Builder();
        // Only the Chinese text is sent; the Word's own pinyin is kept to choose among the
        // returned readings in handleJsonRes.
        form.add("word", word.getChinese());
        Request request = new Request.Builder().url(url).post(form.build()).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs this callback on its own thread, so the toast and the spinner change
                // are posted to mHandler.
                mHandler.post(() -> {
                    ToastUtil.show(R.string.net_un_available_en, R.string.net_un_available_zh, mContext);
                    pb_word_info_wait.setVisibility(View.GONE);
                });
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // The whole body is read once on the OkHttp thread; an empty body means the
                // dictionary has no entry and goes to the manual path as message 16.
                String wordJsonInfo = response.body().string();
                Message msg = Message.obtain();
                if (TextUtils.isEmpty(wordJsonInfo)) {
                    msg.what = 16;
                    msg.obj = word.getChinese();
                    mHandler.sendMessage(msg);
                } else {
                    try {
                        // what is set before parsing; if handleJsonRes throws, sendMessage was
                        // never reached, so the catch can reuse the same Message with what 16.
                        msg.what = 17;
                        msg.obj = handleJsonRes(wordJsonInfo, word.getPinyin()); // 解析数据
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        // An answer that is no word info (an error page) is shown as an unknown
                        // word is: by its translation. Asking again would get the same answer.
                        e.printStackTrace();
                        msg.obj = word.getChinese();
                        msg.what = 16;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Runs on the handler's thread after message 16. The ThreadManager gets the word, its pinyin
     * from getPinyin, and the codes 18 and 19 that mHandler handles for its result.
     */
    private void showInfoManually(String word) {
        show_word_without_info.setVisibility(View.VISIBLE);
        rl_dictionary.setVisibility(View.GONE);
        String pinyin = getPinyin(word);
        threadManager = new ThreadManager(new TransferEvent(word, pinyin), mHandler, 18, 19);
        threadManager.start();
    }

    /**
     * 获得汉语的拼音
     *
     * @return String
     */
    private String getPinyin(String source) {
        // 用来存储拼音的变量
        StringBuffer sb = new StringBuffer();
        // 将汉字解析成char数组
        char[] ch = source.toCharArray();
        // 设置转换的专门HanYuPinyinOutputFormat
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        // 先将所有的数据都转化为小写
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // 设置输出拼音样式
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        // 设置特殊字符ü（u:或v:）的输出样式
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        // Each char above 128 is replaced by its first reading with a tone mark and a trailing
        // space, while other chars are copied; e.g. "中a" gives "zhōng a", and a character with
        // several readings always takes the first one pinyin4j lists.
        for (int i = 0; i < ch.length; i++) {
            // 判断是否是汉字（特殊的符号是无法转化成功的）
            if (ch[i] > 128) {
                try {
                    // 取带声调的拼音数组中的第一个
                    String[] pys = PinyinHelper.toHanyuPinyinStringArray(ch[i], format);
                    if (pys != null && pys.length > 0) {
                        // 加空格用作区分
                        sb.append(pys[0] + " ");
                    } else {
                        // A sign with no pinyin (full-width punctuation, €) stays as it is.
                        sb.append(ch[i]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // Tone marks with a Unicode ü are a combination pinyin4j accepts, so this is
                    // not expected here; if it were reached, the char would add nothing to the
                    // result.
                    e.printStackTrace();
                }
            } else {
                sb.append(ch[i]);
            }
        }
        // The result keeps a trailing space after the last character that had a reading.
        return sb.toString();
    }

    /**
     * 处理字典中返回的字符串
     */
    private WordInfo handleJsonRes(String jsonRes, String pinyin) {
        // 解析 JSON
        Gson gson = new Gson();
        // Gson fills WordInfo from the JSON; a syntax error, or a null item list in the loop
        // below, throws out to requestForDictionary, which falls back to message 16.
        WordInfo wordInfo = gson.fromJson(jsonRes, WordInfo.class);

        Map<String, String> todeNumMap = getToneMap();
        List<WordInfo.WordItem> wordDictionaryGroupList = new ArrayList<>();
        for (WordInfo.WordItem wordItem : wordInfo.getWordItemList()) {
            // Each entry's tone-marked pinyin is rewritten in numbered form and compared with the
            // word's pinyin as given; e.g. "hǎo" becomes "ha3o", because the number follows the
            // vowel, not the syllable. Matches are inserted at index 0, so several matches end up
            // first in reverse order, while the rest keep their order.
            if (getToneWithBumber(wordItem.getPinyin(), todeNumMap).equals(pinyin)) {
                wordDictionaryGroupList.add(0, wordItem);
            } else {
                wordDictionaryGroupList.add(wordItem);
            }
        }
        // Stays true until one meaning keeps an example, which lets at most one example survive in
        // the whole result.
        boolean first = true;

        for (WordInfo.WordItem wordItem : wordDictionaryGroupList) {
            List<WordInfo.WordMean> wordMeans = wordItem.getWordMeanList();
            if (wordMeans == null) {
                continue;
            }
            for (WordInfo.WordMean wordMean : wordMeans) {
                List<WordInfo.WordExample> examples = wordMean.getWordExampleList();
                if (examples == null || examples.size() < 1) {
                    continue;
                }
                // Every meaning's list is emptied, and only the first meaning with examples, in
                // the new entry order, gets its first example back; e.g. meanings with 3 and 2
                // examples end with 1 and 0. Gson builds List fields as ArrayList, so clear and
                // add work in place.
                WordInfo.WordExample wordExample = examples.get(0);
                examples.clear();
                if (first) {
                    examples.add(wordExample);
                    first = false;
                }
            }
        }

        // The word-level list is cut the same way, but it keeps its first example only when no
        // meaning kept one, so the adapter adds its split and example rows only then.
        List<WordInfo.WordExample> examples = wordInfo.getWordExampleList();
        if (examples != null && examples.size() > 0) {
            WordInfo.WordExample wordExample = examples.get(0);
            examples.clear();
            if (first) {
                examples.add(wordExample);
            }
        }
        // The reordered list replaces the parsed one, so the adapter shows the matching reading
        // first.
        wordInfo.setWordItemList(wordDictionaryGroupList);
        Log.d("english", "handleJsonRes: " + gson.toJson(wordInfo));
        return wordInfo;
    }

    /**
     * Swaps each tone-marked vowel through the map and copies every other char, e.g. "lǜ" gives
     * "lv4"; a syllable with no tone mark passes through unchanged.
     */
    private String getToneWithBumber(String str, Map<String, String> todeNumMap) {
        char[] chars = str.toCharArray();
        String result = "";
        for (char ch : chars) {
            if (todeNumMap.containsKey("" + ch)) {
                result += todeNumMap.get("" + ch);
            } else {
                result += ch;
            }
        }
        return result;
    }

    /**
     * Built anew for each handleJsonRes call. It has 22 entries: the four tones of a, e, i, o and
     * u, plus the third and fourth tones of ü written as v, so ǖ and ǘ are copied unchanged.
     */
    private Map<String, String> getToneMap() {
        Map<String, String> todeNumMap = new HashMap<>();
        todeNumMap.put("ā" , "a1");
        todeNumMap.put("á" , "a2");
        todeNumMap.put("ǎ" , "a3");
        todeNumMap.put("à" , "a4");
        todeNumMap.put("ē" , "e1");
        todeNumMap.put("é" , "e2");
        todeNumMap.put("ě" , "e3");
        todeNumMap.put("è" , "e4");
        todeNumMap.put("ī" , "i1");
        todeNumMap.put("í" , "i2");
        todeNumMap.put("ǐ" , "i3");
        todeNumMap.put("ì" , "i4");
        todeNumMap.put("ō" , "o1");
        todeNumMap.put("ó" , "o2");
        todeNumMap.put("ǒ" , "o3");
        todeNumMap.put("ò" , "o4");
        todeNumMap.put("ū" , "u1");
        todeNumMap.put("ú" , "u2");
        todeNumMap.put("ǔ" , "u3");
        todeNumMap.put("ù" , "u4");
        todeNumMap.put("ǚ" , "v3");
        todeNumMap.put("ǜ" , "v4");
        return todeNumMap;
    }

    /**
     * Turns one WordInfo into a flat row list, built once in the constructor; each message 17
     * makes a new adapter, so the rows never change after creation.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<ItemVH> {
        private WordInfo wordInfo;

        private List<Item> itemList;

        public RecyclerViewAdapter(WordInfo wordInfo) {
            this.wordInfo = wordInfo;
            distinguishChildAndGroup();
        }

        /**
         * For each entry come a group row and then its meanings numbered from 1; after that, if
         * the word has examples, come one split row and the examples numbered from 0. E.g. entries
         * A (2 meanings) and B (1 meaning) with one example give types 1, 0, 0, 1, 0, 3, 2.
         */
        private void distinguishChildAndGroup() {
            //将字典中返回的包含多种的数据区分二级三级目录
            if (wordInfo == null) {
                // With no WordInfo or no entry list, itemList stays null and getItemCount reports
                // 0.
                return;
            }
            List<WordInfo.WordItem> wordInfoItemList = wordInfo.getWordItemList();
            if (wordInfoItemList == null) {
                return;
            }
            itemList = new ArrayList<>();
            for (WordInfo.WordItem wordInfoItem:wordInfoItemList) {
                // Each entry gets the word's Chinese text, which GroupVH shows and the synthesizer
                // reads when the entry has no sound file.
                wordInfoItem.setChinese(wordInfo.getChinese());
                itemList.add(new GroupItem(wordInfoItem));
                List<WordInfo.WordMean> wordMeanList = wordInfoItem.getWordMeanList();
                if (wordMeanList == null) {
                    continue;
                }
                int i = 1;
                for (WordInfo.WordMean wordMean : wordMeanList) {
                    itemList.add(new ChildItem(wordMean, i++));
                }
            }

            List<WordInfo.WordExample> wordExampleList = wordInfo.getWordExampleList();
            if (wordExampleList == null || wordExampleList.isEmpty()) {
                return;
            }

            itemList.add(new WordInfoExampleSplitItem());

            int i = 0;
            for (WordInfo.WordExample wordExample :wordExampleList) {
                itemList.add(new WordExampleItem(wordExample, i++));
            }
        }

        @NonNull
        @Override
        public ItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The default branch would return null, but getItemViewType only yields the four type
            // numbers handled above.
            ItemVH vh = null;
            View view;
            switch (viewType) {
                case child:
                    view = LayoutInflater.from(mContext).inflate(R.layout.word_info_mean, parent, false);
                    vh = new ChildVH(view);
                    break;
                case group:
                    view = LayoutInflater.from(mContext).inflate(R.layout.word_info_item, parent, false);
                    vh = new GroupVH(view);
                    break;
                case example:
                    view = LayoutInflater.from(mContext).inflate(R.layout.word_info_example_word, parent, false);
                    vh = new WordExampleVH(view);
                    break;
                case split:
                    view = LayoutInflater.from(mContext).inflate(R.layout.word_info_example_split, parent, false);
                    vh = new WordInfoExampleSplitVH(view);
                    break;
                default:
                    break;
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemVH viewHolder, int i) {
            Item item = itemList.get(i);
            // The split row has no object and so is never bound; GroupItem's number is passed, but
            // GroupVH does not use it.
            if (item.getObj() != null) {
                viewHolder.assignment(item.getObj(), item.getPos());
            }
        }

        @Override
        public int getItemCount() {
            return itemList == null ? 0 : itemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return itemList.get(position).getType();
        }
    }

    /**
     * Base of the four holders; assignment binds the object and number stored in an Item.
     */
    private abstract class ItemVH extends RecyclerView.ViewHolder {

        public ItemVH(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void assignment(Object o, int position);
        public abstract int getType();
    }

    private class GroupVH extends ItemVH {
        private TextView tv_word_info_item_chinese;
        private TextView tv_word_info_item_pinyin;
        private TextView tv_word_info_item_hsk;
        private ImageButton ibt_word_info_item_pron;

        public GroupVH(@NonNull View itemView) {
            super(itemView);
            tv_word_info_item_chinese = itemView.findViewById(R.id.tv_word_info_item_chinese);
            tv_word_info_item_pinyin = itemView.findViewById(R.id.tv_word_info_item_pinyin);
            tv_word_info_item_hsk = itemView.findViewById(R.id.tv_word_info_item_hsk);
            ibt_word_info_item_pron = itemView.findViewById(R.id.ibt_word_info_item_pron);
        }

        @Override
        public void assignment(Object o, int position) {
            WordInfo.WordItem wordItem = (WordInfo.WordItem) o;
            // Visibility is set both ways because a holder is reused for other entries as the list
            // scrolls.
            if (!TextUtils.isEmpty(wordItem.getHskLevel())) {
                tv_word_info_item_hsk.setVisibility(View.VISIBLE);
                tv_word_info_item_hsk.setText(wordItem.getHskLevel());
            } else {
                tv_word_info_item_hsk.setVisibility(View.GONE);
            }
            tv_word_info_item_pinyin.setText(wordItem.getPinyin());
            tv_word_info_item_chinese.setText(wordItem.getChinese());
            // The listener is set again on every bind, so a recycled holder plays the entry it now
            // shows.
            ibt_word_info_item_pron.setOnClickListener(v -> readWord(wordItem, ibt_word_info_item_pron));
        }

        /**
         * An entry without a sound path is spoken by the synthesizer from its Chinese text;
         * otherwise the file under UPLOADROOT is played.
         */
        private void readWord(WordInfo.WordItem wordItem, ImageButton ibt) {
            if (TextUtils.isEmpty(wordItem.getPronPath())) {
                readWordByXunfei(wordItem.getChinese());
            } else {
                readWordByFile(wordItem.getPronPath());
            }
        }

        private void readWordByFile(String pronPath) {
            ibt_word_info_item_pron.setBackgroundResource(R.drawable.icon_speaking);
            // A new player is made on each tap; prepareAsync returns at once, and start runs from
            // the prepared callback.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(ConstantValus.UPLOADROOT + pronPath);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(mp -> mediaPlayer.start());

                // An error also ends in completion (no error listener), so the player is released either way.
                mediaPlayer.setOnCompletionListener(mp -> {
                    ibt_word_info_item_pron.setBackgroundResource(R.drawable.icon_speaker);
                    mp.release();
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Released here, since a player whose data source failed will not reach the
                // completion listener.
                mediaPlayer.release();
            }
        }

        private void readWordByXunfei(String word) {
            // A synthesizer is created and configured on every tap; a non-zero code from
            // startSpeaking means speaking did not start, and a toast is the only result.
            SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
            //2.合成参数设置
            setParameter(mTts);// 设置参数
            //3.开始合成
            int code = mTts.startSpeaking(word, new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {
                    ibt_word_info_item_pron.setBackgroundResource(R.drawable.icon_speaking);
                }

                @Override
                public void onSpeakPaused() {

                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                    // The SpeechError is not checked, so the speaker icon comes back whether
                    // synthesis ended normally or with an error.
                    ibt_word_info_item_pron.setBackgroundResource(R.drawable.icon_speaker);
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }
            });

            if (code != 0) {
                Toast.makeText(mContext, "语音合成失败", Toast.LENGTH_LONG).show();
            }
        }

        private void setParameter(SpeechSynthesizer mTts) {
            // 清空参数
            mTts.setParameter("params", null);
            // 根据合成引擎设置相应参数
            mTts.setParameter("engine_type", "cloud");
            mTts.setParameter("voice_name", "xiaoyan");
            // 设置合成语速
            mTts.setParameter("speed", "10");
            // 设置合成音调
            mTts.setParameter("pitch", "50");
            // 设置合成音量
            mTts.setParameter("volume", "50");
            // 设置播放器音频流类型
            mTts.setParameter("stream_type", "3");
            // 设置播放合成音频打断音乐播放
            mTts.setParameter("request_audio_focus", "true");
        }

        @Override
        public int getType() {
            return group;
        }
    }

    private class ChildVH extends ItemVH {
        private TextView tv_word_info_partAndMean;
        private WordExampleView word_example_view;

        public ChildVH(@NonNull View itemView) {
            super(itemView);
            tv_word_info_partAndMean = itemView.findViewById(R.id.tv_word_info_partAndMean);
            word_example_view = itemView.findViewById(R.id.word_example_view);
        }

        @Override
        public void assignment(Object o, int position) {
            WordInfo.WordMean wordMean = (WordInfo.WordMean) o;
            // The number comes from ChildItem and counts from 1 within each entry; e.g. the second
            // meaning reads "2 . " followed by part and meaning.
            tv_word_info_partAndMean.setText(position + " . " + wordMean.getPart() + " " + wordMean.getMean());
            // After handleJsonRes, at most one meaning in the whole word still has an example, so
            // the others get an empty list.
            word_example_view.showExample(wordMean.getWordExampleList());
        }

        @Override
        public int getType() {
            return child;
        }
    }

    private class WordExampleVH extends ItemVH {
        private WordExampleView word_example_view;
        public WordExampleVH(@NonNull View itemView) {
            super(itemView);
            word_example_view = itemView.findViewById(R.id.word_example_view);
        }

        @Override
        public void assignment(Object o, int position) {
            WordInfo.WordExample wordExample = (WordInfo.WordExample) o;
            // position is the example's index from WordExampleItem, counted from 0; the handler's
            // cases 18 and 19 also pass 0.
            word_example_view.showExample(wordExample, position);
        }

        @Override
        public int getType() {
            return example;
        }
    }

    private class WordInfoExampleSplitVH extends ItemVH {

        public WordInfoExampleSplitVH(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Nothing to bind; onBindViewHolder never calls this, because the split item's object is
         * null.
         */
        @Override
        public void assignment(Object o, int position) {

        }

        @Override
        public int getType() {
            return split;
        }
    }

    /**
     * One row of the adapter's flat list: the object to bind, its view type and its number.
     */
    private abstract class Item {
        public abstract Object getObj();
        public abstract int getType();
        public abstract int getPos();
    }

    private class GroupItem extends Item {

        private WordInfo.WordItem wordItem;

        public GroupItem(WordInfo.WordItem wordItem) {
            this.wordItem = wordItem;
        }

        @Override
        public Object getObj() {
            return wordItem;
        }

        @Override
        public int getType() {
            return group;
        }

        @Override
        public int getPos() {
            // Group rows have no number of their own, and GroupVH never reads this constant.
            return 1;
        }
    }

    private class ChildItem extends Item {

        private WordInfo.WordMean wordMean;
        /**
         * Number of the meaning within its entry, counted from 1 and shown in front of the text.
         */
        private int pos;

        public ChildItem(WordInfo.WordMean wordMean, int pos) {
            this.wordMean = wordMean;
            this.pos = pos;
        }

        @Override
        public Object getObj() {
            return wordMean;
        }

        @Override
        public int getType() {
            return child;
        }

        @Override
        public int getPos() {
            return pos;
        }
    }

    private class WordExampleItem extends Item {

        private WordInfo.WordExample wordExample;
        /**
         * Index among the word-level examples, counted from 0.
         */
        private int pos;

        public WordExampleItem(WordInfo.WordExample wordExample, int pos) {
            this.wordExample = wordExample;
            this.pos = pos;
        }

        @Override
        public Object getObj() {
            return wordExample;
        }

        @Override
        public int getType() {
            return example;
        }

        @Override
        public int getPos() {
            return pos;
        }
    }

    private class WordInfoExampleSplitItem extends Item {

        @Override
        public Object getObj() {
            // null makes onBindViewHolder skip binding for this row.
            return null;
        }

        @Override
        public int getType() {
            return split;
        }

        @Override
        public int getPos() {
            return 0;
        }
    }
}
