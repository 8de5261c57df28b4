/*
 * Asks which player to use for a pending play list. The info dialog's two buttons pick the app's
 * own player or an external one. Either choice stores an answered flag and the choice, updates the
 * activity flag, then resumes with the saved list and format code.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

final class PlayerChoiceRunnable implements Runnable
{
	@Override
	public final void run()
	{
		if (!mate.destroyed)
		{
			Dialog dialog = mate.createInfoDialog(R.string.com_ask_player);
			// The "don't ask again" box is hidden, since answering stores its own flag.
			dialog.findViewById(R.id.cb_no_again).setVisibility(View.GONE);
			Button button = (Button)dialog.findViewById(R.id.btn_infrom_btn1);
			button.setText(R.string.app_name);
			button.setOnClickListener(new InternalPlayerClickListener(this, dialog));
			button = (Button)dialog.findViewById(R.id.btn_infrom_btn2);
			button.setText(R.string.w_ext_player);
			button.setOnClickListener(new ExternalPlayerClickListener(this, dialog));
			dialog.show();
		}
	}

	public final void selectPlayer(boolean internal)
	{
		// Two separate commits: the first marks the question answered, the second stores the
		// chosen player.
		mate.prefs.edit().putBoolean("l_ui.iplay.c", true).commit();
		mate.prefs.edit().putBoolean("pf.ui.internalplayer", internal).commit();
		mate.useInternalPlayer = internal;
		// 플레이 이어가기
		mate.playListChecked(list, formatCode);
	}

	PlayerChoiceRunnable(TubeMate app, ArrayList list, int formatCode)
	{
		this.mate = app;
		this.list = list;
		this.formatCode = formatCode;
	}

	final TubeMate mate;
	private final ArrayList list;
	private final int formatCode;
}
