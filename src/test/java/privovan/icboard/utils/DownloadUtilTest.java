package privovan.icboard.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import privovan.icboard.cutomListener.DownloadListener;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class) // ConstantValus reads android.os.Build
public class DownloadUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Success: the file lands under its own name in a folder made for it, progress ends at 100. */
    @Test
    public void downloadsIntoFolderWithProgress() throws Exception {
        StubServer.ensureStarted();
        File dir = new File(tmp.getRoot(), "a/b");
        List<String> events = run(ConstantValus.DOWNLOADFILEROOT + "fruit.txt", dir);
        assertEquals("start", events.get(0));
        assertEquals("100", events.get(events.size() - 2));
        assertEquals("success", events.get(events.size() - 1));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/upload/group/fruit.txt")),
                Files.readAllBytes(new File(dir, "fruit.txt").toPath()));
    }

    /** A missing file (404) and an unreachable server both end in failure, never success. */
    @Test
    public void missingFileOrNoServerFails() throws Exception {
        StubServer.ensureStarted();
        for (String url : new String[]{ConstantValus.DOWNLOADFILEROOT + "missing.txt", "http://127.0.0.1:1/x.txt"}) {
            List<String> events = run(url, tmp.getRoot());
            assertEquals(List.of("start", "failed"), events);
        }
        assertFalse(new File(tmp.getRoot(), "missing.txt").exists());
    }

    private static List<String> run(String url, File dir) throws InterruptedException {
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        DownloadUtil.get().download(url, dir.getPath(), new DownloadListener() {
            public void startDownload() {
                events.add("start");
            }

            public void onDownloading(int progress) {
                events.add(String.valueOf(progress));
            }

            public void onDownloadSuccess() {
                events.add("success");
                done.countDown();
            }

            public void onDownloadFailed() {
                events.add("failed");
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return events;
    }
}
