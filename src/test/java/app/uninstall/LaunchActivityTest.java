/*
 * Drives LaunchActivity under Robolectric. Its package list fills in the background, so start()
 * polls until the list view is attached. One test checks that groups are labelled and sorted by
 * label ignoring case, system apps included. It also checks that tapping a child starts that
 * package's activity in a new task. The other test covers the menu items and the double back
 * press.
 */
package app.uninstall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	private LaunchActivity start() throws Exception {
		LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Polls up to 500 times with a 10 ms sleep each, about five seconds in all. The list view
		// gains a parent only after the background load posts back, and the loop ends as soon as
		// it has one.
		for (int i = 0; i < 500 && (activity.listView.getParent() == null); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void listsPackagesByLabelAndStartsTheTappedActivity() throws Exception {
		// A styled label is a Spanned, not a String
		PackageInfo beta = Device.install(dir.getRoot(), "com.example.beta", "Beta", 2, false);
		SpannableString styled = new SpannableString("Beta");
		styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
		// The reinstall replaces the plain label with a bold span over all four letters, and the
		// list must still show the text Beta.
		beta.applicationInfo.nonLocalizedLabel = styled;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(beta);
		// alpha is installed as a system app, so the launch list includes system packages.
		Device.install(dir.getRoot(), "com.example.alpha", "alpha", 1, true);
		LaunchActivity activity = start();
		ExpandableListView list = activity.listView;
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			labels.add(((LaunchActivity.ApplicationItem) list.getExpandableListAdapter().getGroup(i)).labelName);
		}
		// The app's own package shows as Uninstaller. The order alpha, Beta, Uninstaller holds
		// only if labels are compared ignoring case, since a plain compare would put lowercase
		// alpha last.
		assertEquals(List.of("alpha", "Beta", "Uninstaller"), labels);
		list.expandGroup(1);
		// Flat position 2 is Beta's first child once group 1 is expanded: alpha sits at 0, Beta at
		// 1 and its first child at 2.
		list.performItemClick(null, 2, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.beta", started.getComponent().getPackageName());
		assertEquals("com.example.beta.Main", started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void menuOpensTheUninstallerAndExitAndBackTwiceClose() throws Exception {
		LaunchActivity activity = start();
		// Item 1 starts UninstallerActivity and finishes this activity, while item 3 only finishes
		// it.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(UninstallerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		activity = start();
		shadowOf(activity).clickMenuItem(3);
		assertTrue(activity.isFinishing());
		activity = start();
		// The first press only arms the exit, and a second press soon after closes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
