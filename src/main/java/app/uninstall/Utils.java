/*
 * Helpers for inspecting and managing installed packages: they describe a package, open its system
 * details or uninstall screen, measure its APK size, and handle files, bitmaps, toasts and
 * formatting. getInfo builds the styled detail text by pairing toSpan labels with values. When
 * minSdkVersion can't be read it falls back to altMin, which calls readManifest. readManifest
 * copies the axml2xml asset with copyAssetsToFile, extracts the manifest with tempManifest and
 * runs the tool through sh, all in the app's files directory. Signature lines go through getSign,
 * calcMd5 and toHex. Checked failures in getInfo, getSize, readManifest and sh escape unchecked
 * through rethrow, while single fields in getInfo fall back to "N/A".
 */
package app.uninstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utils 
{
    // Custom toast : X = message string resource
	public static void customToast(Context C, int X, int MSHOW)
	{
	    // Variant for a string resource id: it sets the customtoast1 background and white message
	    // text and keeps the toast's default position; MSHOW goes straight to makeText as the
	    // duration.
	    Toast toast = Toast.makeText(C, X, MSHOW);
	    View t = toast.getView();
	    t.setBackgroundResource(R.drawable.customtoast1);
		TextView Msg = (TextView)t.findViewById(android.R.id.message);
		Msg.setTextColor(Color.WHITE);
		toast.show();
	}

    // Custom toast : X = MsgString
	public static void customToast(Context C, CharSequence X, int MSHOW)
	{
	    // Same styling for literal text, but with the customtoast2 background, and NO_GRAVITY with
	    // zero offsets replaces the default placement.
	    Toast toast = Toast.makeText(C, X, MSHOW);
	    View t = toast.getView();
	    t.setBackgroundResource(R.drawable.customtoast2);
		TextView Msg = (TextView)t.findViewById(android.R.id.message);
		Msg.setTextColor(Color.WHITE);
		toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
		toast.show();
	}	
	
	// OS ver
	public static boolean isGEAndroidV16() { return (getAndroidVersion() > Build.VERSION_CODES.CUPCAKE); }
	/**
	 * Every version check goes through getAndroidVersion. FROYO is API 8 and the 2.3 family is API
	 * 9 and 10, while isGEAndroidV16 is true from API 4 upward because CUPCAKE is 3.
	 */
	public static boolean isAndroidV22() { return (getAndroidVersion() == Build.VERSION_CODES.FROYO); }
	public static boolean isAndroidV23() { int s = Utils.getAndroidVersion(); return ((s == Build.VERSION_CODES.GINGERBREAD) || (s == Build.VERSION_CODES.GINGERBREAD_MR1)); }
	public static boolean isGEAndroidV22() { return (getAndroidVersion() >= Build.VERSION_CODES.FROYO); }
	public static boolean isGEAndroidV23() { return (getAndroidVersion() >= Build.VERSION_CODES.GINGERBREAD); }
	
	/**
	 * get android OS version
	 * @return Android ver
	 */
	@SuppressWarnings("deprecation")
	public static int getAndroidVersion()
	{
		// Parses the string form of the API level, so each version helper compares an int such as
		// 8 on 2.2.
		return Integer.parseInt(Build.VERSION.SDK);
	}

	/**
	 * Bitmap to file (PNG)
	 */
	public static void bitmapToFile(File F, Bitmap BMP) throws IOException
	{
		// Writes lossless PNG over any existing file, then recycles the bitmap, so the caller
		// hands over ownership and must not use it afterwards.
		FileOutputStream os = new FileOutputStream(F);
		BMP.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.flush();
		os.close(); os = null;
		BMP.recycle();
	}

	/**
	 * delete file/folder
	 */
	public static void delete(File F)
	{
		// Deletes depth-first, children before their directory, since a non-empty directory can't
		// be removed. A null listing is skipped and delete results are ignored, so failures stay
		// silent.
		if (F.exists())
		{
			if(F.isDirectory())
			{
				File[] files = F.listFiles();
				if(files != null)
				{
					for(int i = 0; i < files.length; i++)
						delete(files[i]);
				}
			}
			
			F.delete();
		}
	}
	
	/**
	 * Colours and bolds the whole string. SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing
	 * over text appended right after it, so in getInfo only the label is styled, not the value
	 * that follows.
	 */
	public static SpannableString toSpan(String s)
	{
		SpannableString spanText = new SpannableString(s);
		spanText.setSpan(new ForegroundColorSpan(0xFF30DD30),
							0,
							s.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
							0,
							s.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}

	/**
	 * Each value has its own try, so a failing field shows "N/A" and the rest still appear. A
	 * missing package makes getPackageInfo fail, and the outer catch rethrows that unchecked.
	 * GET_SIGNATURES is requested so the signature line can be filled.
	 */
	public static SpannableStringBuilder getInfo(Context C, String PKG)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb = ssb.append(toSpan(C.getString(R.string.i_name)));
		PackageManager pm = C.getPackageManager();
		try
		{
			PackageInfo pkginfo = pm.getPackageInfo(PKG, PackageManager.GET_SIGNATURES);
			ApplicationInfo ai = pkginfo.applicationInfo;
			try { ssb = ssb.append(ai.loadLabel(pm).toString().trim()); } catch (Throwable t) { ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_ver)));
			try { ssb = ssb.append(pkginfo.versionName); } catch (Throwable t) { ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_pkg)));
			try { ssb = ssb.append(PKG); } catch (Throwable t) { ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_vern)));
			try { ssb = ssb.append(String.valueOf(pkginfo.versionCode)); } catch (Throwable t) { ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_msdk)));
			// If reading minSdkVersion throws, for instance where the runtime lacks that field,
			// the catch parses the value from the APK manifest through altMin instead.
			try
			{   ssb = ssb.append(String.valueOf(ai.minSdkVersion));
				ssb = ssb.append(" = Android ");
				ssb = ssb.append(sdkToVersion(ai.minSdkVersion));
			}
			catch (Throwable t)
			{	ssb = ssb.append(altMin(ai.sourceDir, C));
			}
			ssb = ssb.append(toSpan(C.getString(R.string.i_tsdk)));
			try
			{   ssb = ssb.append(String.valueOf(ai.targetSdkVersion));
				ssb = ssb.append(" = Android ");
				ssb = ssb.append(sdkToVersion(ai.targetSdkVersion));
			}
			catch (Throwable t) { ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_ins)));
			try { ssb = ssb.append(formatDate(pkginfo.firstInstallTime)); } catch (Throwable t) { ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_upd)));
			// The update time shown is the APK file's last-modified time, or "N/A" when the file
			// is missing.
			try
			{
				String sourceDir = ai.sourceDir;
				File f = new File(sourceDir);
				ssb = ssb.append(f.exists() ? formatDate(f.lastModified()) : "N/A");
			}
			catch (Throwable t)
			{ ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_path)));
			try { ssb = ssb.append(ai.sourceDir); } catch (Throwable t) { ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_inspkg)));
			try { ssb = ssb.append(pm.getInstallerPackageName(PKG)); } catch (Throwable t) { ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_uid)));
			try { ssb = ssb.append(String.valueOf(ai.uid)); } catch (Throwable t) { ssb = ssb.append("N/A"); }
			ssb = ssb.append(toSpan(C.getString(R.string.i_spl)));
			// A null split list is shown as the "no" string; otherwise each split path goes on its
			// own line.
			String[] spl = ai.splitSourceDirs;
			ssb = ssb.append(spl != null ? ArrToString(spl) : C.getString(R.string.no));
			ssb = ssb.append(toSpan(C.getString(R.string.i_sign)));
			// Only the first signature is used: getSign hashes its char-string form and may append
			// a label line.
			try { ssb = ssb.append(getSign(pkginfo.signatures[0].toCharsString())); } catch (Throwable t) { ssb = ssb.append("N/A"); }
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
		return ssb;
	}


	public static String formatDate(long date)
	{
		// Uses the default locale and time zone, with day.month.year and a 24-hour clock. A new
		// formatter is built on each call, so no SimpleDateFormat state is shared.
		Date dat = new Date(date);
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		return format.format(dat);
	}

	public static String formatDecimal(double d, int i)
	{
		// new BigDecimal(double) takes the exact binary value, and HALF_DOWN rounds down only on
		// an exact tie: 1.25 becomes "1.2", 1.26 becomes "1.3".
		BigDecimal D = new BigDecimal(d);
		D = D.setScale(i, BigDecimal.ROUND_HALF_DOWN);
		return D.toString();
	}


	public static String ArrToString(String[] arr)
	{
		// Every element, the last included, is followed by a newline: {"a","b"} gives "a\nb\n",
		// and an empty array gives "".
		String R = "";
		for (String s: arr)
		{
			R = R + s + "\n";
		}
		return R;
	}


	public static String sdkToVersion(int sdk)
	{
		String R = "Unknown";
		// Maps an API level to its version names, e.g. 23 gives "6.0" and 9 gives
		// "2.3/2.3.1/2.3.2"; any level outside 1 to 33 yields "Unknown".
		switch (sdk)
		{
			case 1:  R = "1.0";  break;
			case 2:  R = "1.1";  break;
			case 3:  R = "1.5";  break;
			case 4:  R = "1.6";  break;
			case 5:  R = "2.0";  break;
			case 6:  R = "2.0.1";  break;
			case 7:  R = "2.1.x";  break;
			case 8:  R = "2.2.x";  break;
			case 9:  R = "2.3/2.3.1/2.3.2";  break;
			case 10:  R = "2.3.3/2.3.4";  break;
			case 11:  R = "3.0.x";  break;
			case 12:  R = "3.1.x";  break;
			case 13:  R = "3.2";  break;
			case 14:  R = "4.0/4.0.1/4.0.2";  break;
			case 15:  R = "4.0.3/4.0.4";  break;
			case 16:  R = "4.1/4.1.1";  break;
			case 17:  R = "4.2/4.2.2";  break;
			case 18:  R = "4.3";  break;
			case 19:  R = "4.4";  break;
			case 20:  R = "4.4W";  break;
			case 21:  R = "5.0";  break;
			case 22:  R = "5.1.1";  break;
			case 23:  R = "6.0";  break;
			case 24:  R = "7.0";  break;
			case 25:  R = "7.1/7.1.1";  break;
			case 26:  R = "8.0";  break;
			case 27:  R = "8.1";  break;
			case 28:  R = "9";  break;
			case 29:  R = "10";  break;
			case 30:  R = "11";  break;
			case 31:  R = "12";  break;
			case 32:  R = "12.1L";  break;
			case 33:  R = "13";  break;
        }
		return R;
	}

	/**
	 * Fallback for minSdkVersion: reads it from the decoded APK manifest
	 * @param APK path to APK
	 * @return "minSdk = Android x.y", or N/A if not found
	 */
	public static String altMin(String APK, Context C)
	{
		// Any failure in extraction, decoding or parsing yields "N/A" rather than an exception,
		// since getInfo calls this from inside a catch block.
		String R = "N/A";
		try
		{
			CharSequence s = readManifest(C, APK);
			// find takes the first match. For android:minSdkVersion="21", group 1 is "21" and the
			// result is "21 = Android 5.0"; a non-digit value doesn't match and leaves "N/A".
			Pattern p = Pattern.compile(".*android:minSdkVersion=\"(\\d+)\".*", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(s);
			if (m.find())
			{
				String v = m.group(1);
				R = v + " = Android " + sdkToVersion(Integer.valueOf(v).intValue());
			}
		}
		catch (Throwable t) { R = "N/A"; }
		return R;
	}

	public static void showApplicationInfo(Context C, String PKG)
	{
		Intent intent = null;
		// On 2.3 and later the standard details action is used; older versions name the settings
		// activity directly.
		if (Utils.isGEAndroidV23())
		{
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		} else
		{
			intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		}
		// Android 2.2
		if (Utils.isAndroidV22())
		{
			// The package is passed differently by version: 2.2 expects the "pkg" extra, 2.3 and
			// later a package: URI, and older versions the ApplicationPkgName extra. If no
			// activity matches, startActivity throws ActivityNotFoundException.
			intent.putExtra("pkg", PKG);
		} else
		// Android 2.3 and later
		if (Utils.isGEAndroidV23())
		{
			intent.setData(Uri.parse("package:" + PKG));
		} else
		{
			intent.putExtra("com.android.settings.ApplicationPkgName", PKG);
		}
		C.startActivity(intent);
	}


	public static void uninstallPackage(Context C, String PKG)
	{
		// ACTION_DELETE with a package: URI opens the system uninstall prompt, so removal still
		// waits for the user to confirm; this method returns once the activity is started.
		Uri packageUri = Uri.parse("package:" + PKG);
		Intent uninstallIntent =
			new Intent(Intent.ACTION_DELETE, packageUri);
		C.startActivity(uninstallIntent);
	}

    public static long getSize(Context C, String PKG)
    {
		// Sums only the existing base APK and split APK files, in bytes; e.g. a 10 MB base plus
		// two 1 MB splits gives 12 MB. An unknown package is rethrown unchecked.
		long s = 0L;
		try
		{
			PackageManager pm = C.getPackageManager();
			PackageInfo pkginfo = pm.getPackageInfo(PKG, PackageManager.GET_SIGNATURES);
			ApplicationInfo ai = pkginfo.applicationInfo;
			String sourceDir = ai.sourceDir; // path to APK
			File f = new File(sourceDir);
			if (f.exists()) { s = s + f.length(); }
			String[] spl = ai.splitSourceDirs;
			if (spl != null) 
			{ 
				for (String S: spl)
				{
					File f1 = new File(S);
					if (f1.exists()) { s = s + f1.length(); }
				}
			}
		}
		catch (Throwable t) { throw rethrow(t); }
		return s;
	}


	public static String formatSize(long s)
	{
		String t = "";
		// Uses binary divisors with one decimal: 1572864 gives "1.5 Мб" and 512 gives "0.5 Кб".
		// The last test always holds when reached, so every size gets a suffix.
		if (s >= 1073741824L)
		{
			t = formatDecimal((double) s / 1073741824L, 1) + " Гб";
		}
		else if (s >= 1048576L)
		{
			t = formatDecimal((double) s / 1048576L, 1) + " Мб";
		}
		else if (s < 1048576L)
		{
			t = formatDecimal((double) s / 1024L, 1) + " Кб";
		}
		return t;
	}


    /**
	 * Расчитывает md5 hash из строки
	 *
	 * Example:
	 * String MyHash = calcMd5("Привет мир! =)");
	 *
	 * @param _string Начальная строка
	 * @return 32-символьная hex строка в нижнем регистре (для пустой строки вернет "", в случае неудачи вернет null)
	 */
	public static String calcMd5(String _string)
	{
		// Empty input returns "" without hashing. If MD5 or UTF-8 is unavailable, the stack trace
		// is printed and null is returned; a null input throws at equals.
		if (_string.equals("")) {return "";}
		MessageDigest digest = null;
		String md5Str = null;
		try
		{
			// Создаём экземпляр объекта класса хэширования в Java
			digest = MessageDigest.getInstance("MD5");

			// Сбрасываем объект в начальное состояние
			digest.reset();

			// Расчитываем хеш для байтового эквивалента строки
			digest.update(_string.getBytes("UTF-8"));
			md5Str = toHex(digest.digest());
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			 e.printStackTrace();
		}
        return md5Str;
    }

	/**
	 * Вспомогательный метод, используется в calcMd5
	 */
	public static String toHex(byte[] bytes)
	{
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            // b & 0xff turns each byte into 0..255, so -1 prints as "ff". Each byte gives two
            // lowercase digits, 32 in all for an MD5 digest.
            sb.append(String.format("%02x", b&0xff));
        }
        return (sb.toString());
    }

	public static String getSign(String S)
	{
		// Shows the MD5 of the signature text; if it equals one of the listed hashes, a second
		// line carries that label, and the first matching test wins.
		String SIGN = Utils.calcMd5(S);
		StringBuilder ssb = new StringBuilder();
		ssb = ssb.append(SIGN);
		if (SIGN.equals("e967c9e5fd92879f6bac96358de84d90")) { ssb = ssb.append("\n(testkey)"); } else
		if (SIGN.equals("cfcd208495d565ef66e7dff9f98764da")) { ssb = ssb.append("\n(editorkey)"); } else
		if (SIGN.equals("be639c580b1f04994d6d2da4be6ff777")) { ssb = ssb.append("\n(shared)"); } else
		if (SIGN.equals("fef2defbda11d182e492287f750f4d2d")) { ssb = ssb.append("\n(platform)"); } else
		if (SIGN.equals("cfcd208495d565ef66e7dff9f98764da")) { ssb = ssb.append("\n(media)"); } else
		if (SIGN.equals("56fee9dbb0c5e572c8f3970f3db1dc9f")) { ssb = ssb.append("\n(Иди Лесом)"); } else
		if (SIGN.equals("248e5bb91b5be66128de764ac9d60e47")) { ssb = ssb.append("\n(Alex Doe)"); }
		return ssb.toString();
	}

	/**
	 * Extracts AndroidManifest.xml from the APK and decodes it with axml2xml
	 * @param context
	 * @param path path to APK
	 * @return decoded manifest text
	 */
	public static CharSequence readManifest(Context context, String path)
	{
		try
		{
			// The decoder lives in the files directory and is copied from its asset only when
			// absent. It is marked executable on every call, since copying doesn't set that bit.
			File f = context.getFilesDir();
			File f1 = new File(f, "axml2xml");
			if (!f1.exists()) { Utils.copyAssetsToFile(context, f1); }
			f1.setExecutable(true);
			f = context.getFilesDir();
			File f2 = new File(f, "AndroidManifest.xml");
			// The binary manifest is extracted to a temporary file, decoded through the shell and
			// then deleted. Output under 18500 characters goes through
			// SyntaxObject.getXmlSyntaxString; longer output is returned as plain text.
			Utils.tempManifest(path, f2);
			String S = Utils.sh(f1.getCanonicalPath() + " " + f2.getCanonicalPath());
			f2.delete();
			if (S.length() < 18500)
			{
				return SyntaxObject.getXmlSyntaxString(S);
			}
			return S;
		}
		catch (Throwable t) { throw rethrow(t); }
	}

	public static void tempManifest(String P, File F) throws IOException
	{
		ZipFile zip = null;
		try
		{
			zip = new ZipFile(P);
			// The manifest is looked up by its fixed name at the archive root. Try-with-resources
			// and finally close both streams and the archive even on failure.
			ZipEntry entry = zip.getEntry("AndroidManifest.xml");
			try (InputStream in = zip.getInputStream(entry);
				 FileOutputStream out = new FileOutputStream(F))
			{
				int length;
				byte[] bs = new byte[1024];

				// read, write
				while ((length = in.read(bs)) > 0) { out.write(bs, 0, length); }
			}
		}
		finally { if (zip != null) { zip.close(); } }
	}


    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // Translucent drawables get ARGB_4444 to keep alpha and opaque ones RGB_565. The intrinsic
        // size must be positive, since createBitmap rejects zero or negative dimensions, and the
        // bounds are reset to that size before drawing.
        Bitmap.Config Q = (drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444: Bitmap.Config.RGB_565);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Q);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        drawable.draw(canvas);
        return bitmap;
    }


    public static Bitmap resizeDrawableBitmap(Drawable D, int w, int h)
    {
        Bitmap bitmap = drawableToBitmap(D);
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap can return the same bitmap when the size already matches, so the
        // source is recycled only when a new one was made.
        if (bitmap != resized) { bitmap.recycle(); }
        return resized;
    }


	/** Resources from assets **/
	public static void copyAssetsToFile(Context C, File F) throws IOException
	{
		AssetManager am  = C.getAssets();
		// The asset is looked up by the target file's name, so the file must be named like the
		// asset; the target is created or fully overwritten.
		InputStream is = am.open(F.getName());
		FileOutputStream os = new FileOutputStream(F);
		byte[] b = new byte[4096];
		int r;
		while (-1 != (r = is.read(b))) { os.write(b, 0, r); }
		is.close();
		os.flush();
		os.close();
	}

	// DIP to PX
	public static int dip2px(Context C, float dpValue)
	{
		final float scale = C.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int)(dpValue * scale + 0.5f);
	}

	public static void copyFile(File F, File F1) throws IOException
	{
		// Returns early when both Files are equal, since opening the output would truncate the
		// input before it is read.
		if (F.equals(F1)) { return; }
		// copy
		try (FileInputStream IS = new FileInputStream(F);
			 FileOutputStream os = new FileOutputStream(F1))
		{
			byte[] s = new byte[1024];
			int r;
			while ((r = IS.read(s)) > 0)
			{
				os.write(s, 0, r);
			}
		}
	}
    

	public static String sh(String cmd)
    {
        DataOutputStream os = null;
        BufferedReader reader = null;
        Process process = null;
        String S = "";
        try
		{
            // Runs the command in a fresh sh, followed by exit so the shell ends after it;
            // sh("echo hi") returns "hi\n". Stdout is read fully, then stderr, then the exit code
            // is checked.
            process = Runtime.getRuntime().exec("sh");// runtime
            os = new DataOutputStream(process.getOutputStream());
            os.write((cmd + "\n").getBytes("UTF-8"));
            os.writeBytes("exit\n");
            os.flush();
            // get output
			StringBuilder ssb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String S1;
            while ((S1 = reader.readLine()) != null)
			{
				ssb.append(S1).append("\n");
            }
            reader.close();
			String out = ssb.toString();
			// get error
			ssb = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while ((S1 = reader.readLine()) != null)
			{
				ssb.append(S1).append("\n");
            }
            reader.close();
			// only the standard output is returned; a failed command throws with its error output
			S = out;
			// to return
			if (process.waitFor() != 0) { throw new IOException(ssb.toString()); }
        } catch (Exception I) { throw rethrow(I); }
		finally
		{
			try { if (os != null) { os.close(); } } catch (IOException IO) { }
            // The output stream is closed and the process destroyed even when the command fails.
            if (process != null) { process.destroy(); }
        }
        return S;
      }

	public static long curtime()
	{
        // The result is the epoch millisecond count, which doesn't depend on the time zone passed.
        return Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
    }

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		// At each `throw rethrow(t)` site T is inferred as RuntimeException, so the compiler
		// accepts checked exceptions here. The method never returns, and the caller's throw only
		// satisfies flow analysis.
		throw (T) t;
	}
	
}
