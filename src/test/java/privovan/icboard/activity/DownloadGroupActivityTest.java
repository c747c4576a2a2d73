/*
 * Robolectric tests of the group download screen: fetching a group into the user dictionary, the
 * downloaded and update button states, a failed download, and paging with pull-to-refresh. setUp
 * clears the GroupFileOperate and DbOperate singletons so that each test opens them afresh against
 * its own application. It also grants storage permission so that group files can be written.
 * Downloads and page loads finish off the main thread, so each check first waits with Ui.waitFor
 * on something visible, such as a toast or a row. Rows are read through view holders, which exist
 * only once the list has laid them out.
 */
package privovan.icboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import experiment.entity.WordEntity;
import privovan.icboard.R;
import privovan.icboard.db.DbOperate;
import privovan.icboard.db.GroupFileOperate;
import privovan.icboard.entity.GroupFileInfo;
import privovan.icboard.input.ImeHarness;
import privovan.icboard.utils.ConstantValus;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadGroupActivityTest {
    private Application app;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // Without the reset, these static fields would keep the instance opened for an earlier
        // test's application.
        ReflectionHelpers.setStaticField(GroupFileOperate.class, "instance", null);
        ReflectionHelpers.setStaticField(DbOperate.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Job 4: download a group: its words go into the user dictionary and it shows as downloaded. */
    @Test
    public void downloadGroupIntoUserDictionary() {
        // Created before the download so that the last check shows an already running keyboard
        // picking up the new words.
        ImeHarness h = new ImeHarness(); // the keyboard is already running
        DownloadGroupActivity activity = Robolectric.buildActivity(DownloadGroupActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_download_group);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The first page from the server holds ten groups, with 问候 first.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("问候", text(list, 0, R.id.tv_download_group_name));
        Button button = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download);
        assertEquals(app.getString(R.string.download_file_en), button.getText().toString());

        button.performClick();
        // The 完成 toast marks the end of the download and the import; only then are the button, the
        // file and the records checked.
        Ui.waitFor(() -> "完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.downloaded_file_en), button.getText().toString());
        // The file is expected under GROUP_PATH in external storage, named by the group's path.
        assertTrue(new File(Environment.getExternalStorageDirectory() + ConstantValus.GROUP_PATH, "greetings.txt").isFile());
        assertTrue(GroupFileOperate.getInstance(app).isDownload("问候"));
        // Maps each imported word to its pinyin; the five entries are the words of greetings.txt.
        Map<String, String> learnt = new HashMap<>();
        for (WordEntity w : DbOperate.getInstance(app).queryUserGroup()) {
            learnt.put(w.getWord(), w.getPinyin());
        }
        assertEquals("ni hao", learnt.get("你好"));
        assertEquals("zao shang hao", learnt.get("早上好"));
        assertEquals(5, learnt.size());
        h.type("wanan"); // the running keyboard offers the group's word at once
        assertTrue(h.candidates().toString(), h.candidates().contains("晚安"));
    }

    /** Downloaded rows say so; a newer createTime offers an update, which re-records the same row. */
    @Test
    public void downloadedAndUpdateStates() {
        GroupFileOperate groups = GroupFileOperate.getInstance(app);
        groups.insertFileIntoGroup(group(1, "问候", "2019-03-01 10:00:00", "greetings.txt"));
        // 美食 is recorded with an older createTime than the server lists, so its row offers an
        // update, while 问候 shows as downloaded.
        groups.insertFileIntoGroup(group(2, "美食", "2018-01-01 00:00:00", "food.txt"));
        DownloadGroupActivity activity = Robolectric.buildActivity(DownloadGroupActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_download_group);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        Button downloaded = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download);
        Button update = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_download);
        assertEquals(app.getString(R.string.downloaded_file_en), downloaded.getText().toString());
        // A downloaded row's button is not clickable, so it cannot start a second download.
        assertFalse(downloaded.isClickable());
        assertEquals(app.getString(R.string.update_file_en), update.getText().toString());

        update.performClick();
        Ui.waitFor(() -> "完成".equals(ShadowToast.getTextOfLatestToast()));
        // After the update the stored row carries the newer time, so a listing with that
        // createTime no longer counts as an update.
        assertFalse(groups.isUpdate(group(2, "美食", "2019-03-02 10:00:00", "food.txt")));
        assertTrue(groups.isDownload("美食"));
    }

    /** A group file the server lacks: the failure is shown and nothing is recorded. */
    @Test
    public void failedDownloadIsShown() {
        DownloadGroupActivity activity = Robolectric.buildActivity(DownloadGroupActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_download_group);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // download is called directly with a group whose file the server lacks, bypassing the
        // list's buttons.
        activity.download(group(99, "无", "2019-01-01 00:00:00", "missing.txt"));
        // The 下载失败 toast shows the failure; isDownload stays false because no record was written.
        Ui.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GroupFileOperate.getInstance(app).isDownload("无"));
    }

    /** Scrolling to the end loads page 1, then "end"; pulling down reloads from page 0. */
    @Test
    public void pagesLoadOnScrollAndRefreshStartsOver() {
        DownloadGroupActivity activity = Robolectric.buildActivity(DownloadGroupActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_download_group);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        // Page 1 adds two rows at positions 10 and 11; with the footer at 12, the list ends up
        // holding 13 items.
        scrollUntil(list, () -> "时间".equals(text(list, 11, R.id.tv_download_group_name))); // page 1
        // past the last page the server says "end": no rows are added, the footer row shows it
        scrollUntil(list, () -> "end".equals(text(list, 12, R.id.load_more_show)));
        assertEquals(13, list.getAdapter().getItemCount());

        SwipeRefreshLayout pull = activity.findViewById(R.id.swipeRefreshLayout);
        list.scrollToPosition(0);
        Ui.waitFor(() -> !list.canScrollVertically(-1));
        // A downward stroke from near the top, with the list already scrolled to its top, starts
        // the refresh; the repeated last point holds the finger before release.
        Ui.stroke(pull, 100, 10, 100, 60, 100, 120, 100, 200, 100, 300, 100, 400, 100, 400);
        assertTrue(pull.isRefreshing());
        // the spinner's end would call onRefresh; Robolectric ends view animations without that call
        activity.onRefresh();
        // Refresh starts over from page 0, so the list shrinks back to the ten first-page groups.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("问候", text(list, 0, R.id.tv_download_group_name));
    }

    /** Drags the list up until shown holds. */
    private static void scrollUntil(RecyclerView list, BooleanSupplier shown) {
        // Each try checks first, then strokes upward by 300 pixels and asks for a layout;
        // returning false lets waitFor try again.
        Ui.waitFor(() -> {
            if (shown.getAsBoolean()) {
                return true;
            }
            Ui.stroke(list, 100, 400, 100, 300, 100, 200, 100, 100, 100, 100);
            list.requestLayout(); // the footer row appears on the next layout
            return false;
        });
    }

    private static String text(RecyclerView list, int position, int id) {
        // Returns null when the row is not laid out or lacks the view, so callers can poll without
        // exceptions.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView view = holder == null ? null : holder.itemView.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Builds a group record with the fields the list and the download use; size and description
     * are fixed filler.
     */
    private static GroupFileInfo group(int id, String name, String createTime, String path) {
        GroupFileInfo info = new GroupFileInfo();
        info.setId(id);
        info.setGroupName(name);
        info.setCreateTime(createTime);
        info.setGroupPath(path);
        info.setGroupSize("5");
        info.setGroupDesc("");
        return info;
    }
}
