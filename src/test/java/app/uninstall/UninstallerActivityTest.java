/*
 * Drives UninstallerActivity end to end under Robolectric with three fake installs: two user apps,
 * one system app, and one app given an installer package. Each test calls start(), which launches
 * through Device and waits for the first list load. The tests then act through the list, its
 * adapter's row views, the menu, the mode buttons and the dialogs. They check the visible text,
 * started intents, saved preferences, toasts and written files. Helpers find rows by package name
 * rather than by fixed position, because the sort order can change.
 */
package app.uninstall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UninstallerActivityTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	PackageInfo notes;
	UninstallerActivity activity;
	ListView list;

	@Before
	public void installApps() throws Exception {
		notes = Device.install(dir.getRoot(), "com.example.notes", "Notes", 3, false);
		Device.install(dir.getRoot(), "com.example.weather", "Weather", 41, false);
		Device.install(dir.getRoot(), "com.android.clock", "Clock", 29, true);
		// Gives notes an installer so that its row and its info dialog have one to show; the other
		// apps have none.
		pm().setInstallerPackageName("com.example.notes", "com.android.vending");
	}

	/**
	 * Each test must call this after any extra installs, because the first list load reads the
	 * device at launch.
	 */
	private void start() throws Exception {
		activity = Device.start();
		list = activity.findViewById(R.id.installed_apps_listview);
	}

	private static PackageManager pm() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	private String count() {
		return ((TextView) activity.findViewById(R.id.count)).getText().toString();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) titles.add(((AppInfo) list.getItemAtPosition(i)).getAppName());
		return titles;
	}

	private int position(String pkg) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((AppInfo) list.getItemAtPosition(i)).getPackageName().equals(pkg)) return i;
		}
		return -1;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row view for the item's position and clicks it. It then idles the main looper so
	 * that whatever the click posts has run before any assertion.
	 */
	private void tap(String pkg) {
		int i = position(pkg);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls the list's long-click listener directly, passing the row view and position.
	 */
	private void press(String pkg) {
		int i = position(pkg);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs Device.load after the click, because refresh and the system filter start a list load on
	 * the paused task executor. That load would not finish otherwise.
	 */
	private void menu(int item) {
		shadowOf(activity).clickMenuItem(item);
		Device.load();
	}

	private String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_text)).getText().toString();
	}

	/**
	 * Returns the drawable resource id the button's background was built from, which tells which
	 * mode button is marked.
	 */
	private int background(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsUserAppsWithTheirDetails() throws Exception {
		start();
		// The count text keeps a trailing space. The three apps are the two user apps plus this
		// app itself, while the system clock is left out.
		assertEquals("Apps: 3 ", count());
		assertEquals(-1, position("com.android.clock"));
		View row = list.getAdapter().getView(position("com.example.notes"), null, list);
		File apk = new File(notes.applicationInfo.sourceDir);
		assertEquals("Notes 3.0", text(row, R.id.app_title));
		assertEquals("com.example.notes", text(row, R.id.pkg_name));
		assertEquals("3", text(row, R.id.pkg_ver));
		assertEquals("com.android.vending", text(row, R.id.installer));
		assertEquals(Utils.formatSize(apk.length()), text(row, R.id.app_size));
		assertEquals(Utils.formatDate(apk.lastModified()), text(row, R.id.app_last_modified));
		// The path cell reads System here; the next test shows that a sourceDir under /data gives
		// User.
		assertEquals("System", text(row, R.id.path));
	}

	@Test
	public void rowOfAnAppUnderDataIsLabelledUser() throws Exception {
		PackageInfo user = Device.install(dir.getRoot(), "com.example.user", "User app", 1, false);
		// This sourceDir names no file on the host, and the size cell then shows 0.0 Кб.
		user.applicationInfo.sourceDir = "/data/app/com.example.user/base.apk";
		shadowOf(pm()).installPackage(user);
		start();
		View row = list.getAdapter().getView(position("com.example.user"), null, list);
		assertEquals("User", text(row, R.id.path));
		assertEquals("0.0 Кб", text(row, R.id.app_size));
	}

	@Test
	public void searchFiltersByNameIgnoringCaseAndClearEmptiesIt() throws Exception {
		start();
		((TextView) activity.findViewById(R.id.search_keyword)).setText("NOT");
		// Typing refilters the list at once with no submit step, and NOT matches Notes regardless
		// of case.
		assertEquals(Collections.singletonList("Notes"), titles());
		activity.findViewById(R.id.clear_keyword).performClick();
		assertEquals("", ((TextView) activity.findViewById(R.id.search_keyword)).getText().toString());
		assertEquals(3, list.getCount());
	}

	@Test
	public void sortDialogSavesAndAppliesTheChoice() throws Exception {
		start();
		// Menu.FIRST + 1 opens the sort dialog. Its six choices match the six sort orders, and
		// with nothing saved yet position 5 is checked.
		menu(Menu.FIRST + 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		assertEquals(6, choices.getCount());
		assertEquals(5, choices.getCheckedItemPosition());
		// Choosing position 0 sorts by name ascending and stores 0 under sorttype in the
		// preference file named 0.
		shadowOf(choices).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Notes", "Uninstaller", "Weather"), titles());
		assertEquals(0, activity.getSharedPreferences("0", Context.MODE_PRIVATE).getInt("sorttype", -1));
	}

	@Test
	public void systemFilterTogglesSavesAndSwapsItsIconAndRefreshReloads() throws Exception {
		start();
		// The filter icon is compared by the resource id it was created from, and that id changes
		// once system apps are shown.
		assertEquals(2130837510, shadowOf(activity.filter.getIcon()).getCreatedFromResId());
		menu(Menu.FIRST + 2);
		assertTrue(position("com.android.clock") >= 0);
		assertEquals("Apps: 4 ", count());
		assertTrue(activity.getSharedPreferences("0", Context.MODE_PRIVATE).getBoolean("showsystem", false));
		assertEquals(2130837509, shadowOf(activity.filter.getIcon()).getCreatedFromResId());
		// Maps is installed after the last load, so it appears only when Menu.FIRST + 3 reloads
		// the list. The four apps shown plus Maps make five.
		Device.install(dir.getRoot(), "com.example.maps", "Maps", 7, false);
		menu(Menu.FIRST + 3);
		assertEquals("Apps: 5 ", count());
	}

	@Test
	public void longPressSavesTheModeAndShortPressChangesTheNextTapOnly() throws Exception {
		start();
		// The background id 2130837518 follows the button of the saved mode, so at launch it sits
		// on delete.
		assertEquals(2130837518, background(R.id.delete));
		activity.findViewById(R.id.info).performLongClick();
		assertEquals("Mode: info", ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.getSharedPreferences("0", Context.MODE_PRIVATE).getInt("mode", 0));
		assertEquals(2130837518, background(R.id.info));
		assertEquals(2130837514, background(R.id.delete));
		// A short press on delete changes only the next tap. The toast reports uninstall, yet the
		// saved mode and the marked button stay on info.
		activity.findViewById(R.id.delete).performClick();
		assertEquals("Mode: uninstall", ShadowToast.getTextOfLatestToast());
		assertEquals(2130837518, background(R.id.info));
		tap("com.example.notes");
		// After that single tap the mode falls back to the saved info mode, as the toast shows.
		// The second tap therefore opens the info dialog and starts no activity.
		assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("Mode: info", ShadowToast.getTextOfLatestToast());
		tap("com.example.notes");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(dialogText().startsWith("Name: Notes"));
	}

	@Test
	public void uninstallModeTapDeletesAndLongPressOpensAppDetails() throws Exception {
		start();
		tap("com.example.notes");
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// In uninstall mode a tap starts ACTION_DELETE on the package URI, and a long press opens
		// the package's system details page.
		assertEquals(Uri.parse("package:com.example.notes"), delete.getData());
		press("com.example.weather");
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:com.example.weather"), details.getData());
	}

	@Test
	public void infoModeTapShowsTheAppInfo() throws Exception {
		start();
		activity.findViewById(R.id.info).performLongClick();
		tap("com.example.notes");
		String info = dialogText();
		// The info text gives one field per line in this order, with min and target SDK levels
		// also named as Android versions.
		assertTrue(info, info.startsWith("Name: Notes\nVersion: 3.0\nPackage: com.example.notes\nVersion code: 3\n"
				+ "Min SDK: 21 = Android 5.0\nTarget SDK: 29 = Android 10\n"));
		assertTrue(info, info.contains("\nPath: " + notes.applicationInfo.sourceDir + "\nInstaller: com.android.vending\n"));
		// The APK that aapt builds here has no splits and no signature, hence No and N/A.
		assertTrue(info, info.contains("\nSplits: No\nSignature: N/A"));
	}

	@Test
	public void infoModeLongPressShowsTheDecodedManifest() throws Exception {
		start();
		activity.findViewById(R.id.info).performLongClick();
		// In info mode a long press shows the manifest decoded from the binary APK. The package
		// and minSdkVersion given to aapt therefore reappear as text.
		press("com.example.notes");
		String manifest = dialogText();
		assertTrue(manifest, manifest.contains("package=\"com.example.notes\""));
		assertTrue(manifest, manifest.contains("android:minSdkVersion=\"21\""));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backupModeCopiesTheApkZipsSplitsAndWritesIcons() throws Exception {
		// External storage points at a temp folder so that the backup files can be read back.
		File storage = ShadowEnvironment.addExternalDir(dir.newFolder("storage").getPath());
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		File split = dir.newFile("split_config.en.apk");
		Files.write(split.toPath(), new byte[] {1, 2, 3});
		PackageInfo weather = pm().getPackageInfo("com.example.weather", 0);
		// A split turns weather's backup into a .apks zip, while notes, which has no split, is
		// copied as a plain .apk.
		weather.applicationInfo.splitSourceDirs = new String[] {split.getPath()};
		shadowOf(pm()).installPackage(weather);
		start();
		activity.findViewById(R.id.backup).performLongClick();
		assertEquals("Mode: backup", ShadowToast.getTextOfLatestToast());

		tap("com.example.notes");
		// Backups go under Uninstaller/package_versionCode, and the file is named
		// label_versionName.
		File copy = new File(storage, "Uninstaller/com.example.notes_3/Notes_3.0.apk");
		assertArrayEquals(Files.readAllBytes(new File(notes.applicationInfo.sourceDir).toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals("Saved: " + copy.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

		tap("com.example.weather");
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(new File(storage, "Uninstaller/com.example.weather_41/Weather_41.0.apks"))) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		Collections.sort(entries);
		// The zip holds the base APK under the package name, the split under its own file name,
		// and the icon.
		assertEquals(List.of("com.example.weather.apk", "icon.png", "split_config.en.apk"), entries);

		press("com.example.notes");
		File icons = new File(storage, "Uninstaller/com.example.notes_3/icons");
		assertEquals("Saved: " + icons.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// A long press in backup mode writes the icon once per density folder. Widths from ldpi to
		// xxxhdpi are 48 times 0.75, 1, 1.5, 2, 3 and 4, which gives 36 to 192, and anydpi gets
		// 512.
		String[] densities = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi", "anydpi"};
		int[] sizes = {36, 48, 72, 96, 144, 192, 512};
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i], ImageIO.read(new File(icons, densities[i] + "/icon.png")).getWidth());
		}
	}

	@Test
	public void packageBroadcastsAddAndRemoveRows() throws Exception {
		start();
		Device.install(dir.getRoot(), "com.example.maps", "Maps", 7, false);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
		assertEquals("Apps: 4 ", count());
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
		assertEquals(-1, position("com.example.notes"));
		assertEquals("Apps: 3 ", count());
		// A broadcast for a package that is not installed leaves the list and its count unchanged.
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gone");
		assertEquals("Apps: 3 ", count());
	}

	private void broadcast(String action, String pkg) {
		activity.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backTwiceWithinTheWindowCloses() throws Exception {
		start();
		activity.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// Moving the first press back by 3000 ms puts it outside the double-press window. The next
		// press then only arms the exit again, and the third one closes.
		activity.onebacktime -= 3000;
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuLaunchOpensLaunchActivityAndExitCloses() throws Exception {
		start();
		// Menu.FIRST starts LaunchActivity and finishes this activity, while Menu.FIRST + 4 only
		// finishes it.
		menu(Menu.FIRST);
		assertEquals(LaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		start();
		menu(Menu.FIRST + 4);
		assertTrue(activity.isFinishing());
	}
}
