/*
 * Unless the activity is destroyed, shows a warning dialog with a fixed error message. Its single
 * close button is wired to NoticeOkClickListener, and the second button is hidden.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

final class YoutubeErrorRunnable implements Runnable
{
	@Override
	public final void run()
	{
		if (mate.destroyed)
			return;
		Dialog dlg = mate.createInfoDialog(mate.getString(R.string.w_warning_cap), mate.getString(errorRes));
		Button button = (Button)dlg.findViewById(R.id.btn_infrom_btn1);
		button.setText(R.string.w_close);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new NoticeOkClickListener(this, dlg));
		dlg.findViewById(R.id.btn_infrom_btn2).setVisibility(View.GONE);
		dlg.show();
	}

	/**
	 * The message resource is always com_w_youtube_err, since this constructor offers no choice of
	 * text.
	 */
	YoutubeErrorRunnable(TubeMate app)
	{
		this.mate = app;
		this.errorRes = R.string.com_w_youtube_err;
	}

	final TubeMate mate;
	private final int errorRes;
}
