/*
 * The app's start under Robolectric, the host: a device holding a few installed apps, then the
 * launcher activity; it prints what the list screen shows. Run: mvn -B -q test -Dtest=Start
 */
package app.uninstall;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void start() throws Exception {
		Device.install(dir.getRoot(), "com.example.notes", "Notes", 3, false);
		Device.install(dir.getRoot(), "com.example.weather", "Weather", 41, false);
		Device.install(dir.getRoot(), "com.android.clock", "Clock", 29, true);
		UninstallerActivity activity = Device.start();
		ListView list = activity.findViewById(R.id.installed_apps_listview);
		System.out.println(((TextView) activity.findViewById(R.id.count)).getText());
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(String.join(" | ", text(row, R.id.app_title), text(row, R.id.pkg_name),
					text(row, R.id.app_size), text(row, R.id.path)));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
