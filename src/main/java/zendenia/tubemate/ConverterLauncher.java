/*
 * Hands a finished download to an external converter app through an explicit EXTERN_CONVERT
 * intent. checkConverter first requires the converter's version code to be at least 27; otherwise
 * it posts ConverterWarningDialog to the UI thread and nothing is sent. After a successful launch
 * the l_ffmpf preference is counted down, which AppSettings.init reads to decide cpuCompatMode.
 */
package zendenia.tubemate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.slide.R;
import zendenia.util.AppUtils;

public final class ConverterLauncher
{
	public static void launchConverter(Activity activity, int eCmd, DownloadItem di)
	{
		if (checkConverter(activity))
		{
			int nCmd = eCmd;
			
			String cInput = null;
			String cOutput = null;
			
			// A positive command merges separate video and audio files, input
			// "<folder>/<base>.<ext_m4v>:<folder>/<base>.<ext_m4a>", into the item's full path,
			// and is always sent as -2.
			if (nCmd > 0)
			{
				nCmd = -2;
				
				String videoPath = String.format("%s/%s.%s", di.folder, di.getBaseName(), activity.getString(R.string.ext_m4v));
				String audioPath = String.format("%s/%s.%s", di.folder, di.getBaseName(), activity.getString(R.string.ext_m4a));
				
				cInput = String.format("%s:%s", videoPath, audioPath);
				cOutput = di.getFullPath();
			}
			else
			{
				cInput = di.getFullPath();
			}
			
			String cExtra = null;
			if (di.fileInfo != null)
			{
				// Built as '|'-separated arguments with a leading '|', e.g.
				// "|-metadata|title=Foo|-metadata|album=Bar". A '|' in a value becomes '-', so the
				// value stays one argument.
				cExtra = "";
				
				if (di.fileInfo.title != null)
					cExtra = String.format("%s|-metadata|title=%s", cExtra, di.fileInfo.title.replace('|', '-'));
				
				if (di.fileInfo.album != null)
					cExtra = String.format("%s|-metadata|album=%s", cExtra, di.fileInfo.album.replace('|', '-'));
				
				if (di.fileInfo.artist != null)
					cExtra = String.format("%s|-metadata|artist=%s", cExtra, di.fileInfo.artist.replace('|', '-'));
			}
			
			// A command of 0 stops here, after the metadata string was built, so no intent is
			// sent.
			if (nCmd == 0)
				return;
			
			int cData = di.kind;
			// DEL_INPUT false is only sent for -1; for every other command the extra is left out.
			boolean deleteInput = (nCmd != -1);
			
			try
			{
				Intent cIntent = new Intent("EXTERN_CONVERT");
				cIntent.putExtra("CMD", nCmd);
				cIntent.putExtra("ID", cData);
				cIntent.putExtra("PKG", AppSettings.packageName);
				cIntent.putExtra("ACTIVITY", "TubeMate");
				
				cIntent.putExtra("INPUT", cInput);
				
				if (cOutput != null)
					cIntent.putExtra("OUTPUT", cOutput);
				
				if (cExtra != null)
					cIntent.putExtra("META", cExtra);
				
				if (deleteInput == false)
					cIntent.putExtra("DEL_INPUT", deleteInput);
				
				cIntent.setClassName(AppSettings.converterPackage, AppSettings.converterPackage + ".MainActivity");
				
				activity.startActivity(cIntent);
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				int ffmpf = prefs.getInt("l_ffmpf", 0);
				// Counts down only while at or below 0, e.g. 0 becomes -1, then -2;
				// AppSettings.init turns cpuCompatMode off at -3.
				if (ffmpf <= 0)
					prefs.edit().putInt("l_ffmpf", ffmpf - 1).commit();
			}
			catch (Exception ex)
			{
				AppUtils.logError(ex);
			}
		}
	}
	
	public static boolean checkConverter(Activity activity)
	{
		int nStatus = AppUtils.getVersionCode(activity, AppSettings.converterPackage);
		boolean b = (nStatus >= 27);
		if (!b)
			activity.runOnUiThread(new ConverterWarningDialog(activity, nStatus));
		
		return b;
	}
}
