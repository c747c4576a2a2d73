/*
 * Lists downloadable word groups fetched page by page from a server, and downloads a chosen group
 * file, adding each word in it to the local database and to an in-memory word tree. initData and
 * loadMore post the current page number through OkHttp, whose callbacks run on background threads;
 * they touch no views but send numbered messages to mHandler. mHandler runs on the main thread and
 * is the only place that advances pageNum and changes mInfos and the adapter. The adapter calls
 * download and loadMore through DownGroupFileListener, and pull-to-refresh resets pageNum to 0 and
 * reloads the first page.
 */
package privovan.icboard.activity;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import experiment.UserTree;

import privovan.icboard.R;
import privovan.icboard.adapter.DownloadGroupFileAdapter;
import privovan.icboard.cutomListener.DownloadListener;
import privovan.icboard.db.DbOperate;
import privovan.icboard.db.GroupFileOperate;
import privovan.icboard.entity.GroupFileInfo;
import privovan.icboard.usepermission.RuntimeRationale;
import privovan.icboard.utils.ConstantValus;
import privovan.icboard.utils.DownloadUtil;
import privovan.icboard.utils.PinyinUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadGroupActivity extends AppCompatActivity implements DownloadGroupFileAdapter.DownGroupFileListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView rv_download_group;
    private ProgressBar pb_wait;
    private TextView tv_show_error;
    /**
     * Next page to request: 0 on creation, set back to 0 by onRefresh, and advanced only in
     * mHandler after a page has arrived, so a failed request asks for the same page again.
     */
    private int pageNum = 0;
    private DownloadGroupFileAdapter mAdapter;
    /**
     * Backing list handed to the adapter; showInfos builds each adapter over this same list, so
     * later addAll calls appear after notifyDataSetChanged.
     */
    private List<GroupFileInfo> mInfos = new ArrayList<>();
    private PopupWindow popup;
    private RelativeLayout content;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_show_operate;
    private final String URL = ConstantValus.REQUEST_ALL_GROUP;
    /**
     * A no-argument Handler binds to the looper of the thread creating the activity, which is the
     * main thread, so every case below may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message code, so the first reply of any kind ends the initial wait
            // spinner.
            pb_wait.setVisibility(View.GONE);
            switch (msg.what) {
                // Sent by onDownloadSuccess before the word file is read, to change the popup's
                // status text.
                case 1:
                    if (tv_show_operate != null)
                        tv_show_operate.setText("正在解析词库");
                    break;
                // Sent after all words and the group record are stored; closes the waiting popup.
                case 0:
                    if (popup != null) {
                        popup.dismiss();
                    }
                    Toast.makeText(DownloadGroupActivity.this, "完成", Toast.LENGTH_SHORT).show();
                    break;
                // Download or file-read failure: closes the popup and redraws the list.
                case ConstantValus.DOWNLOAD_FAILURE:
                    if (popup != null) {
                        popup.dismiss();
                    }
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(DownloadGroupActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
                // First page from initData; showInfos then refills the cleared list and sets a new
                // adapter.
                case 273:
                    // the page counts up here, on the main thread, before loadMore can read it
                    pageNum++;
                    mInfos.clear();
                    List<GroupFileInfo> infos = (List<GroupFileInfo>) msg.obj;
                    showInfos(infos);
                    break;
                // From initData for a network failure, an unparsable reply or the literal "end"
                // body: the text is shown in the error view and the refresh spinner stops.
                case 272:
                    tv_show_error.setText((String) msg.obj);
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                // Next page from loadMore: appended to the shared list, and the adapter's loading
                // flag is cleared.
                case 17:
                    pageNum++;
                    List<GroupFileInfo> infoList = (List<GroupFileInfo>) msg.obj;
                    mInfos.addAll(infoList);
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setLoadingMore(false);
                    mAdapter.setCanLoadMore(false);
                    break;
                // From loadMore for a failure or the "end" body: the text becomes the adapter's
                // error text, and loading more stays possible with pageNum unchanged, so a retry
                // asks for the same page.
                case 16:
                    String errorText = (String) msg.obj;
                    mAdapter.setErrorText(errorText);
                    mAdapter.setLoadingMore(false);
                    mAdapter.setCanLoadMore(true);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Called only from case 273, right after mInfos was cleared, so after a refresh the list holds
     * just the first page; the new adapter replaces the mAdapter reference that the other cases
     * use.
     */
    private void showInfos(List<GroupFileInfo> infos) {
        tv_show_error.setVisibility(View.GONE);
        mInfos.addAll(infos);
        mAdapter = new DownloadGroupFileAdapter(DownloadGroupActivity.this, mInfos, this);
        rv_download_group.setAdapter(mAdapter);
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_group);
        initView();
        initData();
    }

    /**
     * Posts pageNum as the "pageNum" form field; the reply becomes message 273 with the parsed
     * list, or 272 with a text.
     */
    private void initData() {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder build = new FormBody.Builder();
        build.add("pageNum", pageNum+"");
        Request request = new Request.Builder()
                .url(URL)
                .post(build.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mHandler.obtainMessage();
                message.what = 272;
                message.obj = e.getMessage();
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string because it is first compared with "end" and
                // then parsed.
                String string = response.body().string();
                if (string.equals("end")){
                    Message message = mHandler.obtainMessage();
                    message.what = 272;
                    message.obj = "暂时还没有数据";
                    mHandler.sendMessage(message);
                    return;
                }
                List<GroupFileInfo> list = psrseJson(string);
                // Reusing onFailure sends the same 272 message, carrying the IOException's text.
                if (list == null) {
                    onFailure(call, new IOException("加载失败"));
                    return;
                }

                Message message = mHandler.obtainMessage();
                message.what = 273;
                message.obj = list;
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Expects an object whose "content" array holds one object per group with the keys id,
     * createTime, groupDesc, groupName, groupPath and groupSize; a missing key or wrong type
     * throws JSONException. An empty array gives an empty list, not null. Example: a content array
     * with one entry whose id is 3 yields one GroupFileInfo with id 3.
     */
    private List<GroupFileInfo> psrseJson(String json) {
        List<GroupFileInfo> infoList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = jsonArray.getJSONObject(i);
                GroupFileInfo info = new GroupFileInfo();
                info.setId(j.getInt("id"));
                info.setCreateTime(j.getString("createTime"));
                info.setGroupDesc(j.getString("groupDesc"));
                info.setGroupName(j.getString("groupName"));
                info.setGroupPath(j.getString("groupPath"));
                info.setGroupSize(j.getString("groupSize"));
                infoList.add(info);
            }
        } catch (JSONException e) {
            // not the groups' JSON (e.g. an error page): null, so the caller shows a failure
            e.printStackTrace();
            return null;
        }
        return infoList;
    }

    /**
     * onCreate runs this before initData, so the handler's views exist before any reply arrives;
     * this activity is the refresh listener, whose onRefresh reloads page 0.
     */
    private void initView() {
        content = findViewById(R.id.content);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        swipeRefreshLayout.setOnRefreshListener(this);
        rv_download_group = findViewById(R.id.rv_download_group);
        rv_download_group.setLayoutManager(new LinearLayoutManager(this));
        pb_wait = findViewById(R.id.pb_wait);
        tv_show_error = findViewById(R.id.tv_show_error);

    }

    /**
     * Called by the adapter for the chosen group; storage write permission is requested first, and
     * only when it is granted does the waiting popup show and the download start, otherwise a long
     * toast appears.
     */
    @Override
    public void download(GroupFileInfo groupFileInfo) {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The popup and its status text view are built once and reused for later
                        // downloads; 250 by 250 are pixel sizes, and false makes the popup not
                        // focusable.
                        if (popup == null) {
                            View view = View.inflate(DownloadGroupActivity.this, R.layout.download_wait, null);
                            tv_show_operate = view.findViewById(R.id.show_operate);
                            popup = new PopupWindow(view, 250, 250, false);
                            popup.setOutsideTouchable(false);
                        }
                        popup.showAtLocation(content, Gravity.CENTER, 0, 0);
                        tv_show_operate.setText("正在下载");
                        downLoadGroupFile(groupFileInfo);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        Toast.makeText(DownloadGroupActivity.this, "failure", Toast.LENGTH_LONG).show();
                    }
                }).start();

    }

    /**
     * Only request code 1 with a non-empty result shows the toast; granted and denied results are
     * not told apart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                Toast.makeText(this,"开启成功",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches DOWNLOADFILEROOT plus the group's path into the GROUP_PATH folder under external
     * storage; on success the file is read line by line, the words and the group record are
     * stored, then message 0 is sent.
     */
    public void downLoadGroupFile(GroupFileInfo groupFileInfo) {
        String saveDir = Environment.getExternalStorageDirectory().getPath() + ConstantValus.GROUP_PATH;
        DownloadUtil.get().download(ConstantValus.DOWNLOADFILEROOT + groupFileInfo.getGroupPath(), saveDir, new DownloadListener() {
            @Override
            public void startDownload() {
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadSuccess() {
                mHandler.sendEmptyMessage(1);
                // each line is one word, learnt as if the user had picked it
                DbOperate dbOperate = DbOperate.getInstance(DownloadGroupActivity.this);
                // The local name is the last segment of groupPath: a groupPath of "dict/food.txt"
                // is read as "food.txt" inside saveDir.
                File file = new File(saveDir, new File(groupFileInfo.getGroupPath()).getName());
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                    String chinese;
                    while ((chinese = reader.readLine()) != null) {
                        // Trimming comes before the empty check, so lines of only spaces are
                        // skipped too.
                        chinese = chinese.trim();
                        if (chinese.isEmpty()) continue;
                        // The tone-free pinyin is derived from the toned one, and both go to the
                        // database and the word tree with the same word.
                        String postPinyin = PinyinUtil.ToPinyin(chinese);
                        String prePinyin = PinyinUtil.pinyinWithoutTone(postPinyin);
                        dbOperate.insertIntoSelectWordIntoTable(chinese, prePinyin, postPinyin);
                        UserTree.getInstance().createSingleWordEntity(chinese, prePinyin, postPinyin);
                    }
                } catch (IOException e) {
                    // A read error part way through keeps the words already inserted but stores no
                    // group record.
                    onDownloadFailed();
                    return;
                }
                GroupFileOperate groupFileOperate = GroupFileOperate.getInstance(DownloadGroupActivity.this);
                // isUpdate chooses between updating the existing record for this group and
                // inserting a new one.
                if (groupFileOperate.isUpdate(groupFileInfo)) {
                    groupFileOperate.updateGroupFile(groupFileInfo);
                } else {
                    groupFileOperate.insertFileIntoGroup(groupFileInfo);
                }
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onDownloadFailed() {
                mHandler.sendEmptyMessage(ConstantValus.DOWNLOAD_FAILURE);
            }
        });
    }

    @Override
    public void loadMore() {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("pageNum", pageNum+"");
        Request request = new Request.Builder()
                .url(URL)
                .post(builder.build())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = mHandler.obtainMessage();
                message.what = 16;
                message.obj = e.getMessage();
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // the body can only be read once
                String string = response.body().string();
                if (string.equals("end")){
                    Message message = mHandler.obtainMessage();
                    message.what = 16;
                    message.obj = "end";
                    mHandler.sendMessage(message);
                    return;
                }
                List<GroupFileInfo> groupFileInfos = psrseJson(string);
                if (groupFileInfos == null) {
                    onFailure(call, new IOException("加载失败"));
                    return;
                }
                Message message = mHandler.obtainMessage();
                message.what = 17;
                message.obj = groupFileInfos;
                mHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reset before initData so page 0 is requested; case 273 then clears the old list and
        // raises pageNum to 1.
        pageNum = 0;
        initData();
    }
}
