package zendenia.tubemate.slide;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

final class ShareTextListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int btn)
	{
		String note = input.getText().toString();
		int lineBreak = note.indexOf('\n');
		String subject = "";
		String body;
		if (lineBreak != -1)
		{
			subject = note.substring(0, lineBreak);
			body = String.format("%s\n\n%s", note.substring(lineBreak + 1), text);
		}
		else
			body = String.format("%s\n\n%s", note, text);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(sharingIntent, title);
		mate.startActivity(chooser);
	}

	ShareTextListener(TubeMate tubeMate, EditText input2, String text2, String title2)
	{
		this.mate = tubeMate;
		input = input2;
		text = text2;
		title = title2;
	}

	final TubeMate mate;
	private final EditText input;
	private final String text;
	private final String title;
}
