/*
 * Checks InstalledAppListAdapter's sorting and filtering on three fake installs. Their names,
 * package-name lengths and APK times give a different order for each sort key. Each app is
 * installed on the Robolectric device by Device.install and read back through AppManager, so the
 * adapter holds real AppInfo values. names() reads the visible order as one space-separated
 * string.
 */
package app.uninstall;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListBaseAdapterTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	Context context = RuntimeEnvironment.getApplication();
	InstalledAppListAdapter adapter;

	/** Name order ant, Bee, Cat; size order (by package name length) Bee, Cat, ant; date order Cat, ant, Bee. */
	@Before
	public void adapterOfThreeApps() throws Exception {
		List<AppInfo> apps = new ArrayList<>();
		apps.add(app("p.bee", "Bee", 3000));
		apps.add(app("p.cat.with.a.longer.name", "Cat", 1000));
		apps.add(app("p.ant.with.a.much.much.longer.package.name.than.the.other.two", "ant", 2000));
		adapter = new InstalledAppListAdapter(context, apps, R.layout.uninstall_list_item);
	}

	/**
	 * Sets the APK's time after the install so that the AppInfo built next picks it up. Seconds
	 * become milliseconds, so 3000 turns into 3000000.
	 */
	private AppInfo app(String pkg, String label, long seconds) throws Exception {
		Device.install(dir.getRoot(), pkg, label, 1, false);
		new File(dir.getRoot(), pkg + ".apk").setLastModified(seconds * 1000);
		return AppManager.getInstalledAppInfo(context, pkg);
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) names.append(((AppInfo) adapter.getItem(i)).getAppName()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void sortsBySixOrders() {
		String[] expected = {"ant Bee Cat", "Cat Bee ant", "Bee Cat ant", "ant Cat Bee", "Cat ant Bee", "Bee ant Cat"};
		// expected is indexed by type directly, so the sort constants must run consecutively from
		// 0 at SORT_BY_NAME_ASC up to SORT_BY_DATE_DESC.
		for (int type = AppListBaseAdapter.SORT_BY_NAME_ASC; type <= AppListBaseAdapter.SORT_BY_DATE_DESC; type++) {
			adapter.sort(type);
			assertEquals("sort type " + type, expected[type], names());
		}
	}

	@Test
	public void filterAndSortAreKeptAcrossAddAndRemoveAndAnEmptyKeywordShowsAll() throws Exception {
		adapter.sort(AppListBaseAdapter.SORT_BY_NAME_ASC);
		// The filter A keeps ant and Cat but drops Bee, so matching ignores case and looks
		// anywhere in the name, not only at its start.
		adapter.filter("A");
		assertEquals("ant Cat", names());
		adapter.add(app("p.bat", "Bat", 500));
		adapter.add(app("p.dog", "Dog", 600));
		// Bat matches the filter and lands in name order. Dog does not match and stays hidden
		// until the filter is cleared.
		assertEquals("ant Bat Cat", names());
		adapter.remove("p.cat.with.a.longer.name");
		assertEquals("ant Bat", names());
		// An empty keyword shows every remaining app, still in name order.
		adapter.filter("");
		assertEquals("ant Bat Bee Dog", names());
	}
}
