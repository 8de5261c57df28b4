/*
 * Shows a folder browser that lists the subfolders of the current path and lets the user descend,
 * go up, create a folder and jump between storage roots. The constructor builds the storage list
 * through setupStorage, onCreate fills the first listing, and later moves go through navigateTo,
 * which rebuilds the adapter. The path text view is the only record of the current folder, and
 * item clicks, folder creation and submit all read it. Submit copies it into path, while the
 * cancel button or a back-press set path to null, so getPath gives the caller the outcome.
 */
package zendenia.tubemate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import zendenia.file.FileNameComparator;
import zendenia.tubemate.AppSettings;
import zendenia.tubemate.slide.R;
import zendenia.tubemate.slide.TextInputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dialog for choosing a folder, with new-folder creation and switching between storages.
 */
public final class FolderChooserDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Display labels kept in step with storagePaths, with index 0 for internal storage; set only
	 * when external storages were found.
	 */
	String[] storageNames;
	/**
	 * Index 0 is the internal root, followed by one entry for each non-null external directory,
	 * each with subfolderName appended.
	 */
	String[] storagePaths;
	int selectedStorage;
	private ArrayAdapter folderAdapter;
	private TextView pathText;
	Context context;
	private String title;
	private String path;
	private String subfolderName;
	/**
	 * When false, ".." is shown only for parents that AppSettings allows, and landing on external
	 * storage brings up a warning.
	 */
	boolean allowParentNav;
	private CheckBox folderCheckBox;
	private FileNameComparator comparator;
	private String checkBoxLabel;
	private boolean checkBoxChecked;

	public FolderChooserDialog( Context context, String title, String folder, String subFolderName, boolean allowParentNav )
	{
		super(context, R.style.Theme_DialogNoTitle);
		WindowManager.LayoutParams lpw = new WindowManager.LayoutParams();
		lpw.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpw.dimAmount = 0.5f;
		getWindow().setAttributes(lpw);
		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.folderchooser);

		this.context = context;
		this.title = title;
		this.path = folder;
		this.allowParentNav = allowParentNav;
		this.subfolderName = subFolderName;

		setupStorage();

		File dir = new File(folder);
		// A folder that is missing or not a directory falls back to the storage root, and onCreate
		// lists that instead.
		if( !dir.isDirectory() ) this.path = AppSettings.storageRoot;

		checkBoxLabel = null;
		checkBoxChecked = false;
		comparator = new FileNameComparator(String.CASE_INSENSITIVE_ORDER);
	}

	@Override
	protected final void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		Button b;
		b = (Button) findViewById(R.id.folderchooser_folderchooser_new_folder);
		b.setOnClickListener(this);

		b = (Button) findViewById(R.id.folderchooser_submit);
		b.setOnClickListener(this);

		b = (Button) findViewById(R.id.folderchooser_cancel);
		b.setOnClickListener(this);

		setCancelable(true);
		setOnCancelListener(this);

		pathText = (TextView) findViewById(R.id.folderchooser_text);
		File[] files;
		ArrayList<String> arr = new ArrayList<String>();
		// The adapter is backed by arr, so the names appended to arr below appear after the "/.."
		// entry added through the adapter.
		folderAdapter = new ArrayAdapter(context, R.layout.folderchooser_list_item, arr);

		if( title != null )
		{
			TextView tv = (TextView) findViewById(R.id.folderchooser_title);
			tv.setText(title);
			tv.setVisibility(View.VISIBLE);
		}

		if( checkBoxLabel != null )
		{
			folderCheckBox = (CheckBox) findViewById(R.id.folderchooser_cb);
			folderCheckBox.setText(checkBoxLabel);
			folderCheckBox.setVisibility(View.VISIBLE);
			folderCheckBox.setChecked(checkBoxChecked);
		}

		File top = new File(path);
		pathText.setText(top.getAbsolutePath());

		// ".." is offered only below the filesystem root, and outside the allowed area only when
		// parent navigation is free.
		if( top.getParent() != null && (allowParentNav || AppSettings.isPathAllowed(top.getParent())) )
		{
			folderAdapter.add("/..");
		}

		files = top.listFiles();
		if( files != null )
		{
			// Entries are sorted case-insensitively by name and only directories are kept, each
			// prefixed with "/" so it can be appended to the current path.
			Arrays.sort(files, comparator);
			for( int x = 0; x < files.length; x++ )
			{
				if( files[x].isDirectory() )
				{
					arr.add("/" + files[x].getName());
				}
			}
		}

		ListView f = (ListView) findViewById(R.id.folderchooser_list);
		f.setAdapter(folderAdapter);
		f.setOnItemClickListener(this);
	}

	private void setupStorage( )
	{
		ArrayList<String> lst = new ArrayList<String>();
		String root = AppSettings.storageRoot;
		if( subfolderName != null ) root += subfolderName;

		File fh = new File(root);
		try
		{
			// A plain file holding the folder's name is deleted so the folder can be made;
			// failures are ignored and the path is still listed.
			if( fh.isFile() ) fh.delete();
			if( !fh.exists() )
				fh.mkdir();
		}
		catch( Exception x ) { }

		lst.add(root);
		// External storages are offered only on KitKat or later and only when more than one
		// storage directory is known; index 0 of storageDirs is skipped and storageRoot supplies
		// the internal entry.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppSettings.storageDirs != null && AppSettings.storageDirs.length > 1 )
		{
			ArrayList<String> names = new ArrayList<String>();
			names.add(context.getString(R.string.w_internal_storage));

			selectedStorage = 0;
			int extIndex = 1;
			for( int x = 1; x < AppSettings.storageDirs.length; x++ )
			{
				if( AppSettings.storageDirs[x] != null )
				{
					// If the starting folder lies on this storage, it becomes the preselected
					// entry, and the warning is shown unless parent navigation is free.
					if( path.startsWith(AppSettings.storageDirs[x]) )
					{
						selectedStorage = x;
						if( !allowParentNav ) showStorageWarning();
					}

					root = AppSettings.storageDirs[x];
					if( subfolderName != null ) root += subfolderName;

					fh = new File(root);
					try
					{
						if( fh.isFile() ) fh.delete();
						if( !fh.exists() )
							fh.mkdir();
					}
					catch( Exception x2 ) { }
					lst.add(root);
					// Labels count only non-null directories, e.g. four storageDirs with index 2
					// null give "#1" for index 1 and "#2" for index 3.
					names.add(String.format("%s #%d", context.getString(R.string.w_external_storage), extIndex));
					extIndex++;
				}
			}
			storageNames = names.toArray(new String[names.size()]);
		}
		storagePaths = lst.toArray(new String[lst.size()]);

		// The picker button appears only when an external entry was added, which is also the only
		// case where storageNames is set.
		if( storagePaths.length > 1 )
		{
			Button b = (Button) findViewById(R.id.folderchooser_btn_storage);
			b.setOnClickListener(new StorageButtonListener(this));
			b.setVisibility(View.VISIBLE);
		}
	}

	final void showStorageWarning( )
	{
		// Posting defers the alert until the current work on this thread is done, such as the
		// constructor that calls it.
		Handler handler = new Handler();
		handler.post(new StorageWarningTask(this));
	}

	final void navigateTo( String folder )
	{
		pathText.setText(folder);
		folderAdapter.clear();

		String parent = new File(folder).getParent();
		if( parent != null && (allowParentNav || AppSettings.isPathAllowed(parent)) )
			folderAdapter.add("/..");

		File dir = new File(folder);
		File[] files = dir.listFiles();
		if( files != null )
		{
			Arrays.sort(files, comparator);
			for( int x = 0; x < files.length; x++ )
			{
				if( files[x].isDirectory() )
				{
					folderAdapter.add("/" + files[x].getName());
				}
			}
		}
		folderAdapter.notifyDataSetChanged();
	}

	public final void onItemClick( AdapterView av, View view, int i, long lid )
	{
		try
		{
			String item = (String) folderAdapter.getItem(i);
			// "/.." moves to the parent; other entries append to the current path, so "/sdcard"
			// plus "/Music" gives "/sdcard/Music", and at "/" the entry is used alone to avoid a
			// double slash.
			if( item.equals("/..") )
			{
				File f = new File(pathText.getText().toString());
				item = f.getParent();
			}
			else
			{
				String path = pathText.getText().toString();
				if( !path.equals("/") ) item = path + item;
			}
			navigateTo(item);
		}
		catch( Exception x )
		{
			x.printStackTrace();
		}
	}

	public final void onDismiss( DialogInterface dialog )
	{
		// Runs when the name prompt closes: the new folder is the current path, a slash and the
		// typed name, so an empty name gives the current folder with a trailing slash.
		TextInputDialog tid = (TextInputDialog) dialog;
		EditText etName = (EditText) tid.findViewById(R.id.input_text);
		String newFolder = pathText.getText().toString() + "/" + etName.getText().toString();

		try
		{
			File fh = new File(newFolder);
			fh.mkdir();
			// Success is judged by a directory existing afterwards, so an existing folder of that
			// name is also entered; otherwise a toast names the path.
			if( fh.isDirectory() )
			{
				pathText.setText(newFolder);
				navigateTo(newFolder);
			}
			else Toast.makeText(context, String.format(context.getString(R.string.downloader_err_folder_not_writable), newFolder), Toast.LENGTH_LONG).show();
		}
		catch( Exception x ) { }
	}

	public final void onClick( View v )
	{
		switch( v.getId() )
		{
			case R.id.folderchooser_folderchooser_new_folder:
				{
					String newFolder = pathText.getText().toString();

					File fh = new File(newFolder);
					if( !fh.canWrite() )
					{
						Toast.makeText(context, String.format(context.getString(R.string.downloader_err_folder_not_writable), newFolder), Toast.LENGTH_LONG).show();
						break;
					}

					TextInputDialog et = new TextInputDialog(context, R.string.folderchooser_new_folder_title);
					et.setOnDismissListener(this);
					et.show();
					break;
				}

			case R.id.folderchooser_submit:
				path = pathText.getText().toString();
				checkBoxChecked = folderCheckBox != null ? folderCheckBox.isChecked() : false;
				dismiss();
				break;

			case R.id.folderchooser_cancel:
				path = null;
				dismiss();
				break;
		}
	}

	/**
	 * After submit this is the chosen folder, after a cancel it is null, and before either it is
	 * the starting folder.
	 */
	public final String getPath( )
	{
		return path;
	}

	public final void onCancel( DialogInterface dialog )
	{
		path = null;
		checkBoxChecked = false;
	}
}
