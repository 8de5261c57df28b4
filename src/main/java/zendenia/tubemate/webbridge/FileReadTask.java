/*
 * Reads a named file under the external storage ".hoi" folder and hands its text to a page
 * callback as a single-quoted JS string. A file outside that folder, or one that cannot be read,
 * gives an empty string.
 */
package zendenia.tubemate.webbridge;

import android.os.Environment;

import zendenia.file.FileUtils;

import java.io.File;
import java.io.IOException;

final class FileReadTask implements Runnable
{
	final JsBridge owner;
	private final String fileName;
	private final String callback;

	FileReadTask( JsBridge owner, String fileName, String callback )
	{
		this.owner = owner;
		this.fileName = fileName;
		this.callback = callback;
	}

	public final void run( )
	{
		if( owner.handler == null ) return;
		String path = String.format("%s/.hoi/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
		String content = isInBase(path) ? FileUtils.readText(path) : null;
		if( content == null ) content = "";
		else
		{
			// make safe for js string.
			content = content.replace("\\", "\\\\");
			// Backslashes were doubled first so these added escapes are not doubled again, e.g.
			// it's becomes it\'s inside the quotes.
			content = content.replace("\n", "\\n");
			content = content.replace("\r", "\\r");
			content = content.replace("'", "\\'");
		}

		owner.webView.loadUrl(String.format("javascript:%s('%s')", callback, content));
	}

	private static boolean isInBase( String path )
	{
		try
		{
			String base = new File(Environment.getExternalStorageDirectory(), ".hoi").getCanonicalPath();
			return new File(path).getCanonicalPath().startsWith(base + File.separator);
		}
		catch( IOException x )
		{
			return false;
		}
	}
}
