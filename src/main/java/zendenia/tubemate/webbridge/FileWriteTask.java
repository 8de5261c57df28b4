/*
 * Writes text to a named file under the external storage ".hoi" folder and reports true or false
 * to a page callback; only paths inside that folder are written.
 */
package zendenia.tubemate.webbridge;

import android.os.Environment;

import zendenia.file.FileUtils;

import java.io.File;
import java.io.IOException;

final class FileWriteTask implements Runnable
{
	final JsBridge owner;
	private final String fileName;
	private final String content;
	private final String callback;

	FileWriteTask( JsBridge owner, String name, String content, String callback )
	{
		this.owner = owner;
		this.fileName = name;
		this.content = content;
		this.callback = callback;
	}

	public final void run( )
	{
		if( owner.handler == null ) return;
		boolean ok = false;
		try
		{
			String path = String.format("%s/.hoi/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
			if( isInBase(path) )
			{
				FileUtils.writeText(path, content);
				// ok becomes true only when writeText returns without throwing, and any exception
				// leaves it false.
				ok = true;
			}
		}
		catch( Exception x ) { }
		owner.webView.loadUrl(String.format("javascript:%s(%s)", callback, String.valueOf(ok)));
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
