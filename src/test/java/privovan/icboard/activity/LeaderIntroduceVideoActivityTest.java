/*
 * Checks the intro video screen while ShadowMediaPlayer gives every source the same fixed length,
 * so playback can run to its end inside the test. Each way out is checked by assertWentHome: the
 * clip ending, skip, back, and opening when already seen. Preferences persist across the
 * activities built in one test, so the second launch in playsOnceThenGoesHome goes home at once.
 * For the same reason, skipAndBackGoHome resets the flag before each case.
 */
package privovan.icboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

import privovan.icboard.MainActivity;
import privovan.icboard.R;
import privovan.icboard.utils.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class LeaderIntroduceVideoActivityTest {

    @Before
    public void setUp() {
        // the bundled video: 2 s long, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Job 7: the video plays to its end and home opens; next time it is not shown again. */
    @Test
    public void playsOnceThenGoesHome() {
        LeaderIntroduceVideoActivity video = Robolectric.buildActivity(LeaderIntroduceVideoActivity.class).setup().get();
        // The player is read by reflection because the test checks isPlaying on the screen's own
        // instance.
        MediaPlayer player = ReflectionHelpers.getField(video, "mediaPlayer");
        assertNotNull(player);
        video.findViewById(R.id.view_play).performClick(); // tap to play
        assertTrue(player.isPlaying());
        // The pause image is hidden once playback has started.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.img_pause).getVisibility());
        // Each waitFor round advances the looper clock 25 ms, so the 2000 ms clip completes after
        // about 80 rounds.
        Ui.waitFor(video::isFinishing); // the clip ends
        assertWentHome(video);

        LeaderIntroduceVideoActivity again = Robolectric.buildActivity(LeaderIntroduceVideoActivity.class).setup().get();
        assertWentHome(again);
    }

    /** Skip and back also go home (and mark the video seen). */
    @Test
    public void skipAndBackGoHome() {
        // One loop round per way out: clicking btn_skip, then calling onBackPressed.
        for (Consumer<LeaderIntroduceVideoActivity> leave : java.util.List.<Consumer<LeaderIntroduceVideoActivity>>of(
                v -> v.findViewById(R.id.btn_skip).performClick(), LeaderIntroduceVideoActivity::onBackPressed)) {
            // Reset to false so each round starts as a first viewing, and assertWentHome proves
            // that the way out set it again.
            PrefUtil.pushBoolan(RuntimeEnvironment.getApplication(), "firstShowVideo", false);
            LeaderIntroduceVideoActivity video = Robolectric.buildActivity(LeaderIntroduceVideoActivity.class).setup().get();
            leave.accept(video);
            assertWentHome(video);
        }
    }

    private static void assertWentHome(Activity video) {
        assertTrue(video.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each check sees the start made
        // by this activity.
        assertEquals(MainActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PrefUtil.getBoolean(video, "firstShowVideo", false));
    }
}
