package privovan.icboard.input.pages;

import android.os.Binder;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import privovan.icboard.R;
import privovan.icboard.activity.Ui;
import privovan.icboard.input.ImeHarness;
import privovan.icboard.input.pager.BasePager;

/** Small helpers for the page tests (the harness is shared and not edited here). */
final class Pages {
    private Pages() {
    }

    /** The page the container's pager shows (pages are appended in the order first opened). */
    static BasePager shown(ImeHarness h) {
        ViewPager vp = h.container.findViewById(R.id.vp_show);
        List<BasePager> pages = ReflectionHelpers.getField(h.container, "pagerList");
        return pages.get(vp.getCurrentItem());
    }

    static int pageCount(ImeHarness h) {
        return ((ViewPager) h.container.findViewById(R.id.vp_show)).getAdapter().getCount();
    }

    /** Taps a view (a bar toggle, a page button) and lets the main looper run. */
    static void tap(ImeHarness h, View parent, int id) {
        parent.findViewById(id).performClick();
        h.waitFor(() -> true);
    }

    /** The field's window gets focus, as a real one has (key events from the IME need it). */
    static void focusWindow(ImeHarness h) {
        h.activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        h.idle();
    }

    /** Shows the IME's own window (the system would give it a token first). */
    static void showImeWindow(ImeHarness h) {
        ReflectionHelpers.callInstanceMethod(h.ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        h.ime.showWindow(true);
    }

    /** A finger drawn along the points on v (view coordinates), 10 moves per segment. */
    static void draw(View v, float[][] pts) {
        float[] xy = new float[(pts.length - 1) * 20 + 4];
        xy[0] = pts[0][0];
        xy[1] = pts[0][1];
        int n = 2;
        for (int s = 1; s < pts.length; s++) {
            for (int i = 1; i <= 10; i++) {
                xy[n++] = pts[s - 1][0] + (pts[s][0] - pts[s - 1][0]) * i / 10;
                xy[n++] = pts[s - 1][1] + (pts[s][1] - pts[s - 1][1]) * i / 10;
            }
        }
        xy[n] = xy[n - 2]; // the finger lifts at the end
        xy[n + 1] = xy[n - 1];
        Ui.stroke(v, xy);
    }

    /** A horizontal finger drag across v by dx pixels, in small moves as a finger makes them. */
    static void swipe(View v, float dx) {
        float x = dx > 0 ? 60 : 260;
        draw(v, new float[][]{{x, 150}, {x + dx, 150}});
    }
}
