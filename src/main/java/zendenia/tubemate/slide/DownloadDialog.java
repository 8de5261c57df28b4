/*
 * Shows a download's progress, or a tag-edit form for a downloaded file, inside a small activity
 * that binds to DownloadService when created. handleIntent turns the intent action into the
 * numeric action field. Actions 5, 6 and 7 open setupEditInfo. Every other action looks up the
 * task or stored item for jobId and registers the dialog as that task's progress callback. The
 * TaskCallback methods pass their view updates to the UI thread through helper runnables. Most
 * exits go through showMessageAndExit or returnToCaller, which start the TubeMate activity and
 * finish this one.
 */
package zendenia.tubemate.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import zendenia.media.FileInfo;
import zendenia.media.MediaInfoStore;
import zendenia.tubemate.AnalyticsTracker;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.ConverterLauncher;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.downloads.VideoInfo;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadDialog
	extends Activity
	implements View.OnClickListener, TaskCallback
{
	/**
	 * Its max and progress are in thousands of bytes, so that long byte counts fit in an int.
	 */
	ProgressBar progressBar ;
	/**
	 * Set true right after bindService in onCreate; onDestroy unbinds only while it is true.
	 */
	boolean			bound = false ;
	/**
	 * 0 means the status view and 5, 6 or 7 mean an edit mode; handleIntent sets it, and the
	 * extract-audio button sets it to 7.
	 */
	int				action ;
	/**
	 * Read from EXTRA_UID, or -1 when that extra is absent; it keys service lookups and the
	 * notification cancelled on failure.
	 */
	int				jobId ;
	
	// download or file manager
	DownloadService	downloadService ;
	/**
	 * Set only when the downloaded bytes equal a non-zero total; onClick then treats the cancel
	 * button as "open list" instead of "stop task".
	 */
	boolean			complete = false ;
	/**
	 * The running task for jobId, or null when none is running; onDestroy clears the callback this
	 * dialog sets on it.
	 */
	DownloadTask	downloadWatcher ;
	
	long			totalBytes = 0 ;
	long			progress ;
	/**
	 * Copied from the task's initialOffset when a running task is found.
	 */
	long			resumeOffset = 0 ;
	protected boolean tagsChanged ;

	protected TextView statusView ;
	
	Handler handler = new Handler();
	FileInfo tagInfo ;
	
	private ServiceConnection serviceConnection = 
		new DialogServiceConnection(this);
	
	/**
	 * 태그 편집.
	 */
	private void setupEditInfo()
	{
		// Any exception here, such as a path with no dot or no "path" extra, ends the dialog with
		// the save-error message.
		try
		{
			// init view
			setTitle(R.string.dnlist_edit_info);
			// The form layout is set before the service check, so a missing service leaves an
			// empty form on screen.
			setContentView(R.layout.mp3_dialog);
	
			if (downloadService == null) { 
				return ;
			}
			
			DownloadItem dnItem = null ;
			VideoInfo vInfo = null ;
			
			// Action 5 registers a new download built from the intent extras instead of looking up
			// an existing job.
			if (action == 5)
			{
				Intent it = getIntent() ;
				
				int vInfoSite = it.getIntExtra("site", 0);
				vInfo = new VideoInfo(vInfoSite, it.getStringExtra("vid")) ;
				
				String path = it.getStringExtra("path");
				
				// Format 140 is used when the intent carries no "fmt" extra.
				int fmt = it.getIntExtra("fmt", 140);
				vInfo.getOrPutFormat(fmt, it.getStringExtra("url"), null, false);
				vInfo.cachedThumbUrl = it.getStringExtra("imgUrl");
				// The title is the file name between the last slash and the last dot;
				// "/sdcard/Video/song.mp3" gives "song".
				vInfo.title = path.substring(path.lastIndexOf('/')+1, path.lastIndexOf('.'));
				
				dnItem = downloadService.addDownload(vInfo, path, fmt) ;
			}
			else
			{
				dnItem = downloadService.getItem(jobId);
				// With no item for jobId, the empty form stays open.
				if (dnItem == null) return ;
			}
			
			String path = dnItem.getFullPath() ;				
			
			tagInfo = MediaInfoStore.read(this, path) ;
			
			((TextView)findViewById(R.id.TextViewFileName)).setText(path);
			
			// title, album, artist
			if (tagInfo == null
			|| tagInfo.title == null
			|| tagInfo.title.length() == 0)
			{
				// This fallback takes its title from the file name and leaves album and artist
				// empty.
				tagInfo = new FileInfo(
					path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')), 
					"", "");
			}
							
			((EditText)findViewById(R.id.EditTitle)).setText(tagInfo.title);
			((EditText)findViewById(R.id.EditAlbum)).setText(tagInfo.album);
			((EditText)findViewById(R.id.EditArtist)).setText(tagInfo.artist);
				
			Button btnDo = (Button) findViewById(R.id.ButtonSaveMP3_2);
			btnDo.setText(R.string.w_submit);
			// vInfo is null in every mode except action 5.
			btnDo.setOnClickListener(
				new TagSaveClickListener(this, btnDo, dnItem, vInfo));
		}
		catch (Exception e)
		{
			showMessageAndExit(getString(R.string.dlg_err_save_mp3)) ;
		}
	}
	
	/**
	 * 편집한 태그를 파일에 저장하고 결과 메세지를 던져준다.
	 */
	static void saveTagInfo(DownloadDialog dialog, DownloadItem dnItem)
	{
		// In cpuCompatMode the converter gets code -4, and this method itself does not finish the
		// dialog; otherwise the file is prepared and the tags are written synchronously.
		if (AppSettings.cpuCompatMode)
		{
			ConverterLauncher.launchConverter(dialog, -4, dnItem);
		}
		else
		{
			File file = new File(dnItem.getFullPath());
			try
			{
				// If prepareFile fails, no tags are written; the exception's localized message is
				// appended to the failure text.
				dialog.downloadService.prepareFile(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				dialog.showMessageAndExit(dialog.getString(R.string.mp3edit_failed)
					+ ": " + e.getLocalizedMessage());
				return ;
			}
			// Writes the item's fileInfo, not this dialog's tagInfo field.
			MediaInfoStore.write(dialog, dnItem.getFullPath(), dnItem.fileInfo);
			dialog.showMessageAndExit(dialog.getString(R.string.mp3edit_completed)
				+ ": " + dnItem.getFullPath());
		}
	}
	
	/**
	 * 추출 완료후 TubeMate에게 값을 던져주고 종료시킨다. 
	 */
	public final void returnToCaller(DownloadItem dnItem)
	{
		// In cpuCompatMode the converter gets code -1; otherwise TubeMate is started with action
		// "tm.CM3" and the file path under "msg". Tracking and finish run in both branches.
		if (AppSettings.cpuCompatMode)
		{
			ConverterLauncher.launchConverter(this, -1, dnItem);
		}
		else
		{
			String hint = dnItem.getFullPath();
			
			Intent intent = new Intent("tm.CM3") ;			
			intent.setClass(this, TubeMate.class);
			intent.putExtra("msg", hint);
			startActivity(intent);
		}
		
		// When the tracker is null, nothing is recorded.
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		if (tracker != null) {
			tracker.trackAction("convMP3", "DownDlg");
		}

		finish();
	}
	
	/**
	 * 메세지를 던져주고 종료시킨다. 
	 */
	public final void showMessageAndExit(String msg)
	{
		// Any exit that carries a message reaches TubeMate through action "tm.T", with the text
		// under "msg".
		Intent it = new Intent("tm.T") ;
		it.setClass(this, TubeMate.class);
		it.putExtra("msg", msg);
		startActivity(it);
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// The callback is cleared first so the task stops reporting into a destroyed activity.
		if (downloadWatcher != null)
		{
			downloadWatcher.progressCallback = null ;
		}
		
		try
		{
			// Exceptions from unbindService are swallowed; bound ends up false either way.
			if (bound)
			{
				unbindService(serviceConnection) ;
				bound = false ;
			}
		}
		catch (Exception e)
		{
			bound = false ;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		// Finishing on pause means this dialog never returns from the background.
		finish();
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * 파일 종류에 따라 버튼의 Text를 다르게 초기화 시켜준다. 
	 */
	public final void updateCancelButton(boolean bForce)
	{
		try
		{	
			// A call with bForce false changes nothing.
			if (bForce)
			{
				String fpath = ((TextView)findViewById(R.id.TextViewFileName))
					.getText().toString() ;
				// Paths ending in mp3, HD.mp4 or flv get the go-to-list label. Other paths get the
				// extract-audio label, and onClick compares against that label text.
				if (fpath.endsWith("mp3")
				|| fpath.endsWith("HD.mp4")
				|| fpath.endsWith("flv"))
				{
					((Button)findViewById(R.id.ButtonCancel))
						.setText(R.string.dlg_go_list);
				}
				else
				{
					((Button)findViewById(R.id.ButtonCancel))
						.setText(R.string.down_extract_audio);
				}
				
				((Button)findViewById(R.id.ButtonPlay))
					.setEnabled(true);
				
				// When no bytes have been downloaded, the cancel button is disabled.
				if (progress == 0) {
					((Button)findViewById(R.id.ButtonCancel))
					.setEnabled(false);
				}
			}
		}
		catch (Exception e)
		{
			;
		}
	}
	
	/**
	 * 화면 초기화 후 다운로드 서비스에 연결	
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.download_dialog) ;

		progressBar = (ProgressBar)findViewById(R.id.ProgressBarDownload);
		statusView = (TextView)findViewById(R.id.TextViewStatus);
		
		findViewById(R.id.ButtonCancel).setOnClickListener(this);
		findViewById(R.id.ButtonClose).setOnClickListener(this);
		findViewById(R.id.ButtonPlay).setOnClickListener(this);
		
		Intent bindIt = new Intent(this, DownloadService.class) ;
		// bindService returns before the connection exists, and onCreate does not call
		// handleIntent itself.
		bindService(bindIt, serviceConnection, BIND_AUTO_CREATE);
		
		// bound is set whatever bindService returned.
		bound = true;
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent) ;
		// setIntent lets setupEditInfo and the status path read this intent's extras through
		// getIntent.
		setIntent(intent) ;
		handleIntent(intent) ;
	}
	
	/**
	 * Intent의 액션에 따라 이용되는 방법을 설정하며 초기화 시켜준다.
	 *       "DDialog.DOWN"      -> 5
	 *       "DDialog.EDIT_INFO" -> 6
	 *       "DDialog.CONVERT"   -> 7
	 *       그 외               -> 0 (다운로드 상태 표시)
	 */
	public final void handleIntent(Intent intent)
	{
		jobId = intent.getIntExtra(Intent.EXTRA_UID, -1) ;
		
		String action_string = intent.getAction() ;
		// The reset means a missing or unknown action string selects the status view.
		action = 0 ;
		
		if (action_string != null)
		{
			{
				if (action_string.equals("DDialog.DOWN"))
				{
					action = 5 ;
				}
				else if (action_string.equals("DDialog.EDIT_INFO"))
				{
					action = 6 ;
				}
				else if (action_string.equals("DDialog.CONVERT"))
				{
					action = 7 ;
				}
			}
			
			if (AppSettings.cpuCompatMode) {
				ConverterLauncher.checkConverter(this) ;
			}
		}
		
		// The three edit actions share setupEditInfo, which branches only on action 5.
		switch (action)
		{			
		case 6:
		case 7:
		case 5:
			setupEditInfo() ;
		break;

		default:  		
		{
			Intent it = getIntent() ;

			try
			{	
				// If downloadService is still null, this call throws and control goes to the catch
				// block below.
				downloadWatcher = downloadService.getTask(jobId) ;
				DownloadItem task ;
				if (downloadWatcher != null)
				{
					task = downloadWatcher.item ;				
					downloadWatcher.progressCallback = this ;
					resumeOffset = downloadWatcher.initialOffset ;
				}
				else
				{
					// A null item here throws at the next line and also lands in the catch block.
					task = downloadService.getItem(jobId) ;
				}
				
				totalBytes = task.totalBytes ;
				progress = task.downloadedBytes ;
				
				// For example, 3,500,000 total bytes gives max 3500, and 1,200,000 downloaded
				// bytes gives progress 1200.
				progressBar.setMax((int) (totalBytes/1000));
				progressBar.setProgress((int)(progress/1000)) ;				
				((TextView)findViewById(R.id.TextViewFileName))
					.setText(task.getFullPath());
				
				// The percent uses long arithmetic: 1,200,000*100/3,500,000 = 34. A zero total
				// throws ArithmeticException, which the catch block handles.
				String sMsg = 
					String.format("%s/%s (%d%%, %s)", 
						DownloadService.formatSize(progress), 
						DownloadService.formatSize(totalBytes),
						progress*100/totalBytes,
						(downloadWatcher != null)? 
								downloadWatcher.speedText : "") ;
				
				((TextView)findViewById(R.id.TextViewStatus))
					.setText(sMsg);
				
				// A zero total never reaches this check, because the percent above has already
				// thrown.
				if (progress == totalBytes)
				{
					// 다운로드 완료 
					complete = true ;
					updateCancelButton(complete);
					
					downloadService.stopTask(jobId);
				}
				else
				{
					// An interrupted task gets its cancel button disabled and is stopped.
					if (downloadWatcher != null && downloadWatcher.interrupted)
					{
						((Button)findViewById(R.id.ButtonCancel)).setEnabled(false);
						downloadService.stopTask(jobId);
					}
				}
			}
			catch (Exception e)
			{
				// If no task is active, the intent's "msg" or a job-deleted message is shown, and
				// the jobId notification is cancelled through the service's notifier or the system
				// NotificationManager. An active task shows the connecting message instead.
				if (downloadWatcher == null || !downloadWatcher.active)
				{
					String hint = it.getStringExtra("msg");
					if (hint != null)
					{
						showMessageAndExit(hint) ;
					}
					else
					{
						showMessageAndExit(
							getString(R.string.downloader_job_deleted)) ;
					}
					
					if (jobId != -1)
					{
						if (downloadService != null 
						&& downloadService.notifier != null)
						{
							downloadService.notifier.cancel(jobId) ;
						}
						else
						{
							NotificationManager nm =
								(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE) ;
							nm.cancel(jobId) ;
						}
					}
				}
				else
				{
					showMessageAndExit(
						getString(R.string.downloader_toast_connecting_server));
				}
				
				finish() ;
			}
		}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		Intent it ;
		
		switch (v.getId())
		{
		case R.id.ButtonCancel :
			// Only the extract-audio label turns this button into "convert". Any other label stops
			// the task or opens the list, then finishes.
			if ((v instanceof Button) &&
				((Button)v).getText().equals(getString(R.string.down_extract_audio)))
			{
				// When the converter check returns false, nothing happens and the dialog stays
				// open.
				if (ConverterLauncher.checkConverter(this))
				{
					action = 7 ;
					setupEditInfo() ;
				}
			}
			else
			{
				if(complete)
				{
					it = new Intent(this, TubeMate.class) ;
					it.setAction("tm.L");
					startActivity(it) ;
				}
				else
				{
					// Marking the task inactive before stopTask is what the catch path in
					// handleIntent checks via active.
					if (downloadService != null && downloadWatcher != null)
					{
						downloadWatcher.active = false ;
						downloadService.stopTask(jobId) ;
					}
				}
				finish();
			}
		break;
		
		case R.id.ButtonClose:
			finish();
		break;
		
		case R.id.ButtonPlay:
			// Playback is deferred through the handler to PlayFileRunnable.
			handler.post(new PlayFileRunnable(this));
		}	
	}

	@Override
	public final void onBytes(long total)
	{
		// Each callback passes its view work to the UI thread, through runOnUiThread here, the
		// status view's post, or the handler.
		runOnUiThread(new ProgressUpdateRunnable(this, total));
	}
	
	@Override
	public final void onStatus(String message)
	{
		statusView.post(new DialogTextSetter(this, message));
	}

	@Override
	public final void onComplete()
	{
		handler.post(new DownloadCompleteTask(this));
	}
}
