/*
 * A dialog with a title, a description and one text field. Its submit button calls the stored
 * dismiss listener and its cancel button only closes it. Text set before the view exists is held
 * and applied in onCreate.
 */
package zendenia.tubemate.slide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class TextInputDialog extends Dialog {

	private int titleRes = 0;
	/**
	 * Holds the text from setInputText until onCreate has inflated the input field.
	 */
	private String pendingText;
	private int descRes = 0;
	/**
	 * Read by TextInputSubmitListener, which calls it only on submit.
	 */
	DialogInterface.OnDismissListener dismissListener;

	public TextInputDialog(Context context, int titleRes) {
		super(context);
		this.titleRes = titleRes;
	}

	public final void setInputText(String s) {
		// Before onCreate, the field is not there yet, so the text is kept in pendingText instead.
		EditText edit = (EditText) findViewById(R.id.input_text);

		if (edit != null)
			edit.setText(s);
		else
			this.pendingText = s;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.text_input_dialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();

		lp.copyFrom(window.getAttributes());
		// Widens the window to the full width while keeping the other attributes copied from it.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(lp);

		if (titleRes != 0) {
			setTitle(titleRes);
		}

		TextView desc = (TextView) findViewById(R.id.tv_desc);

		if (descRes != 0)
			desc.setText(descRes);

		if (pendingText != null) {
			EditText edit = (EditText) findViewById(R.id.input_text);
			edit.setText(pendingText);
		}

		((Button) findViewById(R.id.w_submit)).setOnClickListener(new TextInputSubmitListener(this));
		((Button) findViewById(R.id.w_cancel)).setOnClickListener(new TextInputCancelListener(this));
	}

	/**
	 * Overridden to store the listener instead of registering it with Dialog, so a dismiss alone,
	 * as by cancel, does not call it; only submit does.
	 */
	@Override
	public final void setOnDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}
}
