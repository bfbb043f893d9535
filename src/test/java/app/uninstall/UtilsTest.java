/*
 * Unit checks for the helpers in Utils, SyntaxObject and ZipUtility. They cover size unit
 * thresholds, SDK level names, MD5 and signature labels, and a missing package. They also cover
 * XML colouring spans and zip entry paths. Only the package lookup needs the Robolectric
 * application.
 */
package app.uninstall;

import static org.junit.Assert.*;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void formatSizeSwitchesUnitAtBinaryThresholds() {
		// Units step by 1024. 1023 bytes rounds to 1.0 Кб, and the unit moves up only at exactly
		// 1048576 (1024 squared) and 1073741824 (1024 cubed). One byte less than either threshold
		// stays at 1024.0 in the smaller unit, and 1572864 is 1.5 times 1048576.
		assertEquals("1.0 Кб", Utils.formatSize(1023));
		assertEquals("1024.0 Кб", Utils.formatSize(1048575));
		assertEquals("1.0 Мб", Utils.formatSize(1048576));
		assertEquals("1.5 Мб", Utils.formatSize(1572864));
		assertEquals("1024.0 Мб", Utils.formatSize(1073741823));
		assertEquals("1.0 Гб", Utils.formatSize(1073741824L));
	}

	@Test
	public void sdkToVersionNamesKnownLevelsOnly() {
		assertEquals("2.3/2.3.1/2.3.2", Utils.sdkToVersion(9));
		assertEquals("13", Utils.sdkToVersion(33));
		// A level past the known table, such as 34, gives Unknown rather than throwing.
		assertEquals("Unknown", Utils.sdkToVersion(34));
	}

	@Test
	public void md5AndSignatureLabels() {
		assertEquals("", Utils.calcMd5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.calcMd5("abc"));
		String made = new Signature(new byte[] {1, 2, (byte) 0xff}).toCharsString();
		// getSign hashes the hex character form of a signature, so bytes 1, 2 and 0xff become
		// 0102ff before hashing. A signature of 0 also gets an extra (editorkey) line.
		assertEquals(Utils.calcMd5("0102ff"), Utils.getSign(made));
		assertEquals("cfcd208495d565ef66e7dff9f98764da\n(editorkey)", Utils.getSign("0"));
	}

	@Test
	public void unknownPackageEscapesGetInfo() {
		// NameNotFoundException propagates out of getInfo instead of being caught inside it.
		assertThrows(PackageManager.NameNotFoundException.class, () -> Utils.getInfo(RuntimeEnvironment.getApplication(), "no.such.app"));
	}

	@Test
	public void syntaxObjectColoursTagsAttributesValuesTextAndDeclaration() {
		String xml = "<?xml version=\"1.0\"?>\n<a b=\"c\">t</a>";
		Editable e = SyntaxObject.getXmlSyntaxString(xml);
		// tag is the index of a, just after the <. So tag + 2 falls on the attribute b, and tag +
		// 5 falls on c inside the quotes.
		int tag = xml.indexOf("<a") + 1;
		// Index 1 is the ? of the XML declaration.
		assertEquals(SyntaxObject.docColor, colourAt(e, 1));
		assertEquals(SyntaxObject.tagColor, colourAt(e, tag));
		assertEquals(SyntaxObject.attrColor, colourAt(e, tag + 2));
		assertEquals(SyntaxObject.valColor, colourAt(e, tag + 5));
		// Besides its colour, the attribute value carries exactly one StyleSpan.
		assertEquals(1, e.getSpans(tag + 5, tag + 6, StyleSpan.class).length);
		// Text between tags has its own fixed colour, checked here as a raw int.
		assertEquals(-6250336, colourAt(e, xml.indexOf('t', tag)));
	}

	private static int colourAt(Editable e, int position) {
		ForegroundColorSpan[] spans = e.getSpans(position, position + 1, ForegroundColorSpan.class);
		// Where spans overlap, the last one getSpans returns is the colour that gets checked.
		return spans[spans.length - 1].getForegroundColor();
	}

	@Test
	public void zipEntriesAreRelativeToTheZippedFolder() throws Exception {
		File folder = dir.newFolder("folder");
		new File(folder, "sub").mkdir();
		Files.write(new File(folder, "a.txt").toPath(), new byte[] {1});
		Files.write(new File(folder, "sub/b.txt").toPath(), new byte[] {2});
		File out = new File(dir.getRoot(), "out.zip");
		ZipUtility.zipDirectory(folder, out);
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(out)) {
			zip.stream().forEach(entry -> names.add(entry.getName()));
		}
		Collections.sort(names);
		// Entry names are relative to the zipped folder, without the folder's own name. Subfolders
		// use forward slashes, and no separate directory entry such as sub/ appears.
		assertEquals(List.of("a.txt", "sub/b.txt"), names);
	}
}
