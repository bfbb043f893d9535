/*
 * Packs a directory tree into one zip archive: zipDirectory opens the deflating stream and passes
 * the root as both start and base to the recursive zip, which descends into subdirectories and
 * writes each file as an entry named relative to that base.
 */
package app.uninstall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtility {
	
	// code for zip directory
	
	private static final void zip(File dir, File folder, ZipOutputStream zout)
 throws IOException {

		File[] files = dir.listFiles();
		byte[] buffer = new byte[8192];
		int read = 0;

		for (int i = 0; i < files.length; i++) {

			if (files[i].isDirectory()) {
				zip(files[i], folder, zout);
				continue;
			}

			try (FileInputStream fin = new FileInputStream(files[i])) {
				zout.putNextEntry(new ZipEntry(files[i].getPath().substring(folder.getPath().length() + 1)));

				while (-1 != (read = fin.read(buffer))) {
					zout.write(buffer, 0, read);
				}
			}

		}

	}

	public static final void zipDirectory(File dir, File zip) throws IOException {

		try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zip))) {
			zout.setMethod(Deflater.DEFLATED);
			zip(dir, dir, zout);
		}

	}
}
