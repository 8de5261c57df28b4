/*
 * Stores download records in the TB_FILE_INFO table of the SQLite database that FileInfoDbHelper
 * opens, and maps each row to and from a DownloadItem. The constructor opens a writable database
 * and compiles the insert, update and delete statements once. The write methods rebind and reuse
 * those statements. queryMaxId and loadAll read with fresh cursors. Each method catches its own
 * exceptions and returns a default value instead of throwing. If the constructor fails, the fields
 * stay null, so later calls fail inside their try blocks and return 0, -1, 135000 or an empty
 * list.
 */
package zendenia.tubemate.downloads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import zendenia.util.AppUtils;

import java.util.ArrayList;

public final class FileInfoDatabase {
	private Context context;
	private SQLiteDatabase database;
	/**
	 * Parameter order is 1 id, 2 path, 3 total_size, 4 site, 5 vid, 6 fmt, 7 img_url, 8 c_date;
	 * filename is written as a constant empty string in the SQL itself.
	 */
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateSizeStmt;
	private SQLiteStatement updatePathStmt;
	private SQLiteStatement updateImgStmt;
	private SQLiteStatement deleteStmt;

	public FileInfoDatabase(Context context) {
		this.context = context;

		try {
			// The first getWritableDatabase call runs FileInfoDbHelper.onCreate or onUpgrade when
			// the stored schema version differs.
			this.database = new FileInfoDbHelper(this.context).getWritableDatabase();

			this.insertStmt = this.database
					.compileStatement("INSERT into TB_FILE_INFO"
							+ "\t(id, filename, path, total_size, site, vid, fmt,  img_url, c_date ) values"
							+ " (?, '', ?, ?, ?, ?, ?, ?, ?)");

			this.updateSizeStmt = this.database
					.compileStatement("UPDATE TB_FILE_INFO SET total_size = ? WHERE id = ?");

			this.updatePathStmt = this.database
					.compileStatement("UPDATE TB_FILE_INFO SET path = ? WHERE id = ?");

			this.updateImgStmt = this.database
					.compileStatement("UPDATE TB_FILE_INFO SET img_url = ? WHERE id = ?");

			this.deleteStmt = this.database
					.compileStatement("DELETE FROM TB_FILE_INFO WHERE id = ?");
		} catch (Exception ex) {
			// Any statement compiled before the failure is kept, and the rest stay null.
			AppUtils.logError(ex);
		}
	}

	/**
	 * Columns are filled as id=kind, path=full path, total_size=totalBytes, site=type, vid=url,
	 * fmt=quality, img_url=thumbnailUrl, c_date=dateText. Compiled statements keep old bindings, so
	 * every parameter is bound on each call, nulls included. Returns the new row id, or 0 on
	 * failure.
	 */
	public final long insert(DownloadItem item) {
		long id = 0;

		try {
			this.insertStmt.bindLong(1, item.kind);
			this.insertStmt.bindString(2, item.getFullPath());
			this.insertStmt.bindLong(3, item.totalBytes);
			this.insertStmt.bindLong(4, item.type);

			// vid is stored only for a non-zero type, so a type 0 item with url "x" still gets
			// NULL in vid.
			if (item.type != 0 && item.url != null)
				this.insertStmt.bindString(5, item.url);
			else
				this.insertStmt.bindNull(5);

			this.insertStmt.bindLong(6, item.quality);

			if (item.thumbnailUrl != null)
				this.insertStmt.bindString(7, item.thumbnailUrl);
			else
				this.insertStmt.bindNull(7);

			if (item.dateText != null)
				this.insertStmt.bindString(8, item.dateText);
			else
				this.insertStmt.bindNull(8);

			// id is declared INTEGER PRIMARY KEY, so the row id returned here is the value bound
			// from item.kind.
			id = this.insertStmt.executeInsert();
		} catch (Exception ex) {
			AppUtils.logError(ex);
		}

		return id;
	}

	/**
	 * mask picks one column: 1 path, 2 total_size, 4 img_url (from thumbnailUrl). Any other value
	 * writes nothing. The row is matched by item.kind.
	 */
	public final void updateField(DownloadItem item, int mask) {
		try {
			switch (mask) {
			case 2:
				this.updateSizeStmt.bindLong(1, item.totalBytes);
				this.updateSizeStmt.bindLong(2, item.kind);
				this.updateSizeStmt.execute();
				break;

			case 1:
				this.updatePathStmt.bindString(1, item.getFullPath());
				this.updatePathStmt.bindLong(2, item.kind);
				this.updatePathStmt.execute();
				break;

			case 4:
				// A null thumbnail binds NULL, which clears img_url instead of keeping the old
				// URL.
				if (item.thumbnailUrl != null)
					this.updateImgStmt.bindString(1, item.thumbnailUrl);
				else
					this.updateImgStmt.bindNull(1);

				this.updateImgStmt.bindLong(2, item.kind);
				this.updateImgStmt.execute();
				break;
			}
		} catch (Exception ex) {
			AppUtils.logError(ex);
		}
	}

	public final long deleteById(long id) {
		// Stays -1 only if binding or executing throws; otherwise it is the number of deleted
		// rows, 0 when no row has that id.
		long effect = -1;

		try {
			this.deleteStmt.bindLong(1, id);
			effect = this.deleteStmt.executeUpdateDelete();
		} catch (Exception ex) {
		}

		return effect;
	}

	public final int queryMaxId() {
		// starting id used when the table is empty or cannot be read
		int maxid = 135000;

		Cursor cursor = null;
		try {
			cursor = this.database.rawQuery("SELECT MAX(id) FROM TB_FILE_INFO",
					null);
			// MAX over an empty table returns one NULL row, which getInt reads as 0, hence the !=
			// 0 test; rows 135002 and 135010 give 135010.
			if (cursor.moveToFirst() && cursor.getInt(0) != 0)
				maxid = cursor.getInt(0);

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (Exception ex) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			// Resets the result so a failure during reading always returns the default start
			// value.
			maxid = 135000;
		}

		return maxid;
	}

	public final ArrayList loadAll() {
		ArrayList list = new ArrayList();

		Cursor cursor = null;
		try {
			// There is no selection and no ORDER BY, so every row comes back in whatever order
			// SQLite yields.
			cursor = this.database.query(
					"TB_FILE_INFO",
					new String[] { "id", "path", "total_size", "site", "vid",
							"fmt", "img_url", "c_date" }, null, null, null,
					null, null);

			if (cursor.moveToFirst()) {
				do {
					DownloadItem item = new DownloadItem();

					// Column indexes follow the projection array above: 0 id, 1 path, 2 total_size
					// and so on.
					item.kind = cursor.getInt(0);
					item.setFilePath(cursor.getString(1));
					item.totalBytes = cursor.getLong(2);
					item.type = cursor.getInt(3);
					item.url = cursor.getString(4);

					// The upgrade path writes "local" into vid for rows without a remote source,
					// and it is turned back into null here.
					if ("local".equals(item.url))
						item.url = null;

					item.quality = cursor.getInt(5);
					item.thumbnailUrl = cursor.getString(6);
					item.dateText = cursor.getString(7);

					list.add(item);
				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (Exception ex) {
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		// After an exception, the list still holds the items read before it.
		return list;
	}
}
