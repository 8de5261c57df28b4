/*
 * Collects title, artist and album for a downloaded file in a dialog with one save button. The
 * constructor loads any stored tags for the item's path, falls back to a FileInfo built from its
 * base name, and pre-fills the fields. Saving copies the edited text back into that object, while
 * a cancel clears it, so getInfo returns null after the user backs out.
 */
package zendenia.tubemate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import zendenia.media.FileInfo;
import zendenia.media.MediaInfoStore;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.tubemate.slide.R;

/** Prompts you to specify your mp3's info (title, artist and album). */
public final class Mp3InfoDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener
{
	private FileInfo info;
	private Context context;

	public Mp3InfoDialog( Context context, DownloadItem item )
	{
		super(context, R.style.Theme_DialogNoTitle);

		String title = context.getString(R.string.dnlist_edit_info);
		String submitBtn = context.getString(R.string.w_submit);

		this.context = context;
		String path = item.getFullPath();
		info = MediaInfoStore.read(context, path);
		if( info == null ) info = new FileInfo(item.getBaseName(), null, null);

		WindowManager.LayoutParams lpw = new WindowManager.LayoutParams();
		lpw.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpw.dimAmount = 0.5f;
		getWindow().setAttributes(lpw);
		// The window resizes for the soft keyboard so the lower fields stay reachable while
		// typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.mp3_dialog2);

		Button b = (Button) findViewById(R.id.ButtonSaveMP3_2);
		b.setOnClickListener(this);
		if( submitBtn != null ) b.setText(submitBtn);
		if( title != null )
		{
			TextView tvt = (TextView) findViewById(R.id.TextViewFileName);
			tvt.setText(title);
		}

		if( info != null )
		{
			// A field whose value is null is left as the layout defines it.
			if( info.title != null )
			{
				EditText tet = (EditText) findViewById(R.id.EditTitle);
				tet.setText(info.title);
			}

			if( info.artist != null )
			{
				EditText tet = (EditText) findViewById(R.id.EditArtist);
				tet.setText(info.artist);
			}

			if( info.album != null )
			{
				EditText tet = (EditText) findViewById(R.id.EditAlbum);
				tet.setText(info.album);
			}
		}

		setCancelable(true);
		setOnCancelListener(this);
	}

	@Override
	protected final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
	}

	public final void onClick( View v )
	{
		if( info != null )
		{
			EditText tet = (EditText) findViewById(R.id.EditTitle);
			// Empty fields are stored as empty strings, not null.
			info.title = tet.getText().toString();
			tet = (EditText) findViewById(R.id.EditArtist);
			info.artist = tet.getText().toString();
			tet = (EditText) findViewById(R.id.EditAlbum);
			info.album = tet.getText().toString();
		}
		dismiss();
	}

	public final void onCancel( DialogInterface dialog )
	{
		// A back-press lands here, and the null result tells the caller that the edit was
		// abandoned.
		info = null;
	}

	public final FileInfo getInfo( )
	{
		return info;
	}
}
