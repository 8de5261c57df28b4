/*
 * Shares the typed note as plain text through a chooser. The first line becomes the subject, and
 * the rest plus the footer becomes the body. A note with no line break gets an empty subject.
 */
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
		// Example: "Hi\nLook" with footer F gives subject "Hi" and body "Look\n\nF"; "Hi" alone
		// gives subject "" and body "Hi\n\nF".
		if (lineBreak != -1)
		{
			subject = note.substring(0, lineBreak);
			body = String.format("%s\n\n%s", note.substring(lineBreak + 1), footer);
		}
		else
			body = String.format("%s\n\n%s", note, footer);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(sharingIntent, title);
		mate.startActivity(chooser);
	}

	ShareTextListener(TubeMate tubeMate, EditText input, String footer, String title)
	{
		this.mate = tubeMate;
		this.input = input;
		this.footer = footer;
		this.title = title;
	}

	final TubeMate mate;
	private final EditText input;
	private final String footer;
	private final String title;
}
