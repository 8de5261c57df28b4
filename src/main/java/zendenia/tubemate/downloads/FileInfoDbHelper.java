/*
 * Opens the "tubemate.db" database at schema version 6 and defines TB_FILE_INFO. onCreate builds
 * the full table on a fresh install. onUpgrade acts only when the stored version is 1: it adds the
 * site and img_url columns and backfills values. Upgrades from versions 2 to 5 change nothing.
 */
package zendenia.tubemate.downloads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import zendenia.util.AppUtils;

final class FileInfoDbHelper extends SQLiteOpenHelper {
	FileInfoDbHelper(Context context) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade with the stored
		// version.
		super(context, "tubemate.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The c_date default applies only when the column is left out, and FileInfoDatabase.insert
		// always binds it, so a null dateText stores NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS TB_FILE_INFO ("
				+ "id INTEGER PRIMARY KEY, "
				+ "filename TEXT NOT NULL, "
				+ "path TEXT NOT NULL, "
				+ "total_size INTEGER, "
				+ "site INTEGER, "
				+ "vid TEXT, "
				+ "fmt INTEGER, "
				+ "img_url TEXT, "
				+ "c_date DATETIME DEFAULT CURRENT_TIMESTAMP "
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			try {
				db.execSQL("ALTER TABLE TB_FILE_INFO ADD COLUMN site INTEGER");
				db.execSQL("ALTER TABLE TB_FILE_INFO ADD COLUMN img_url TEXT");
				// 'mp3' rows are relabelled 'local' first, so the next two statements put them in
				// site 0; rows whose vid is NULL match neither test and keep a NULL site.
				db.execSQL("UPDATE TB_FILE_INFO SET vid='local' where vid  = 'mp3'");
				db.execSQL("UPDATE TB_FILE_INFO SET site=1 where vid !=  'local'");
				db.execSQL("UPDATE TB_FILE_INFO SET site=0 where vid =  'local'");
				// Matches the constant empty filename that FileInfoDatabase.insert writes.
				db.execSQL("UPDATE TB_FILE_INFO SET filename=''");
			} catch (Exception ex) {
				// The error is swallowed, so SQLiteOpenHelper still records version 6, and any
				// statements already run remain applied.
				AppUtils.logError(ex);
			}
		}
	}
}
