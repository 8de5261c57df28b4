/*
 * Background thread that migrates files in the app data folder into a new layout. Each .inf file
 * other than post.inf is rewritten into the inf subfolder as a line of 1 followed by its first
 * three lines, and then deleted. The .jpg of the same name is renamed after that first line into
 * the image folder. Any .jpg still left afterwards is moved there under its own name.
 */
package zendenia.tubemate.slide;

import android.app.Activity;

import zendenia.file.FileUtils;
import zendenia.tubemate.AppSettings;
import zendenia.util.AppUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;

final class SlideFileMoveThread extends Thread {

	final Activity wizard;

	SlideFileMoveThread(Activity activity) {
		super();

		this.wizard = activity;
	}

	@Override
	public final void run() {
		File source = new File(AppSettings.appDataDir);
		File dest = new File(AppSettings.imageDir);

		// Both folders are created with mkdir, which does not create missing parent folders.
		if (!source.exists())
			source.mkdir();

		if (!dest.exists())
			dest.mkdir();

		// Rewrite legacy .inf files under inf/ and rename their images after the first line
		FileFilter filter = new InfFileFilter(this);
		File[] files = source.listFiles(filter);

		if (files != null) {
			for (File file : files) {
				try {
					// post.inf is skipped, so it stays where it is and is not rewritten.
					if (!"post.inf".equals(file.getName())) {
						BufferedReader reader = new BufferedReader(new FileReader(file));
						String s = String.format("%s/inf/%s",
								AppSettings.appDataDir, file.getName());
						File modFile = FileUtils.prepareFile(s);
						BufferedWriter writer = new BufferedWriter(new FileWriter(modFile));
						writer.write("1\n");
						// The first line is kept as the title used to name the image. A file with
						// fewer than three lines gives a null line, the write throws into the
						// catch, and that .inf file is not deleted.
						s = reader.readLine();
						writer.write(s);
						writer.newLine();
						writer.write(reader.readLine());
						writer.newLine();
						writer.write(reader.readLine());
						writer.newLine();
						reader.close();
						writer.close();
						file.delete();
						String title = s;

						// Every .inf in the full path is replaced, so x.inf.inf would map to
						// x.jpg.jpg.
						File image = new File(file.getAbsolutePath().replace(
								".inf", ".jpg"));
						image.renameTo(new File(dest, title + ".jpg"));
					}
				} catch (Exception e) {
					AppUtils.logDebug(e.getMessage());
				}
			}
		}

		// This pass runs after the first one, so images already renamed by title are gone from the
		// source folder and are not moved twice.
		filter = new JpgFileFilter(this);
		files = source.listFiles(filter);

		if (files != null) {
			for (File file : files) {
				try {
					file.renameTo(new File(dest, file.getName()));
				} catch (Exception e) {

				}
			}
		}
	}

}
