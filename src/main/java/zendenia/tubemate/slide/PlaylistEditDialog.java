package zendenia.tubemate.slide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;

import zendenia.tubemate.downloads.Playlist;

/**
 * Asks for a playlist's title and type (0 audio, 1 video), filled in from the playlist being
 * edited, or empty and audio for a new one. Only Submit calls the stored dismiss listener; Cancel
 * closes silently.
 */
final class PlaylistEditDialog extends Dialog implements View.OnClickListener {

	private final Playlist playlist;
	private DialogInterface.OnDismissListener dismissListener;
	private EditText titleEdit;
	private RadioButton videoButton;

	PlaylistEditDialog(Context context, Playlist playlist) {
		super(context);
		this.playlist = playlist;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.playlist_edit_dialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		setTitle(R.string.w_playlist);

		titleEdit = (EditText) findViewById(R.id.input_text);
		videoButton = (RadioButton) findViewById(R.id.playlist_edit_video);
		if (playlist != null) {
			titleEdit.setText(playlist.title);
			videoButton.setChecked(playlist.type == 1);
		}
		findViewById(R.id.w_submit).setOnClickListener(this);
		findViewById(R.id.w_cancel).setOnClickListener(this);
	}

	final String getTitle() {
		return titleEdit.getText().toString();
	}

	final int getType() {
		return videoButton.isChecked() ? 1 : 0;
	}

	/**
	 * The listener is only stored, not passed to the platform, so a back press or Cancel never
	 * calls it.
	 */
	@Override
	public final void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public final void onClick(View view) {
		// The listener runs before dismiss, while the fields can still be read.
		if (view.getId() == R.id.w_submit && dismissListener != null)
			dismissListener.onDismiss(this);
		dismiss();
	}
}
