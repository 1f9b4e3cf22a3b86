/*
 * Robolectric checks on the app as a whole: the manifest's launcher is MainActivity with a
 * TypefacedTextView title, the manifest registers the providers, receiver and backup agent, the
 * title's font comes from FontLoader, and scrolling hides and shows the button.
 */
package com.prilelix.oc.transpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilelix.oc.transpo.alarm.BusAlertReceiver;
import com.prilelix.oc.transpo.backup.MyBackupAgent;
import com.prilelix.oc.transpo.common.ScrollAwareFABBehavior;
import com.prilelix.oc.transpo.common.TypefacedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts whichever activity the manifest marks as launcher, rather than naming MainActivity,
     * so the first test also checks that manifest entry; setup() takes it through create, start
     * and resume.
     */
    private Activity launch() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherShowsTheLayoutAndTheManifestRegistersEveryPart() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.findViewById(R.id.title) instanceof TypefacedTextView);

        PackageManager pm = activity.getPackageManager();
        // Each provider must resolve under the authority com.prilelix.oc.transpo.db plus its class
        // name; the name doubles as the assertion message.
        for (String provider : new String[] {"DBProvider", "FavouriteDBProvider", "HistoryDBProvider"}) {
            assertNotNull(provider, pm.resolveContentProvider("com.prilelix.oc.transpo.db." + provider, 0));
        }
        assertNotNull(pm.getReceiverInfo(new ComponentName(activity, BusAlertReceiver.class), 0));
        assertEquals(MyBackupAgent.class.getName(), activity.getApplicationInfo().backupAgentName);
    }

    @Test
    public void textViewUsesTheFontNamedInTheLayout() throws Exception {
        TypefacedTextView title = launch().findViewById(R.id.title);
        // The title's typeface must equal what FontLoader holds for DejaVuSans.ttf; if the asset
        // were missing, this would throw rather than fail the assertion.
        assertEquals(util.FontLoader.load(title.getContext(), "DejaVuSans.ttf"), title.getTypeface());
    }

    @Test
    public void buttonHidesOnScrollDownAndShowsOnScrollUp() throws Exception {
        Activity activity = launch();
        NestedScrollView scroll = activity.findViewById(R.id.scroll);
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        assertTrue(((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior() instanceof ScrollAwareFABBehavior);

        // 40 pixels of downward scroll hide the button, and the same amount upward shows it again.
        scrollBy(scroll, 40);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        scrollBy(scroll, -40);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    private static void scrollBy(NestedScrollView scroll, int dy) {
        // Without a started nested scroll, the CoordinatorLayout is not the scroll view's nested
        // parent, and dispatchNestedScroll would reach no behaviour.
        scroll.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        // dy is passed as consumed scroll, positive for content moving down, with nothing
        // unconsumed.
        scroll.dispatchNestedScroll(0, dy, 0, 0, null, ViewCompat.TYPE_TOUCH, new int[2]);
        scroll.stopNestedScroll(ViewCompat.TYPE_TOUCH);
        // Lets two seconds pass on the paused main looper, so any hide or show animation ends
        // before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
