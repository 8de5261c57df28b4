/*
 * Serves search suggestions. An empty query gets the stored recent queries; any other query gets
 * either remote autocomplete terms or matches from the download list, depending on TubeMate's
 * scroll mode. onCreate registers the recent-query database and binds DownloadService, whose
 * connection supplies downloadService for the list search. Each non-empty result starts with a
 * clear-history row with id 0.
 */
package zendenia.tubemate.slide;

import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.downloads.DownloadItem;
import zendenia.download.Downloader;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TubeMateSuggestionProvider extends SearchRecentSuggestionsProvider {

	/**
	 * Public and static; it stays empty until onCreate reads it from a string resource.
	 */
	public static String authority = "";
	DownloadService downloadService;
	private ServiceConnection serviceConnection = new SuggestionServiceConnection(this);
	
	/**
	 * Created on the first remote lookup and reused afterwards.
	 */
	private Downloader connection;

	@Override
	public boolean onCreate() {
		authority = getContext().getString(R.string.suggestion_authorities);
		// Queries are stored with a second display line.
		setupSuggestions(authority, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES | SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES);
		getContext().bindService(new Intent(getContext(), DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		return super.onCreate();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] selectionArgs, String orderBy) {
		
		
		// Only the first selection argument is read, as the typed text.
		String query = selectionArgs[0];
		Cursor res;
		// An empty or null query returns the recent queries kept by the base provider.
		if(query == null || query.length() == 0) {
			res = super.query(uri, projection, where, selectionArgs, orderBy);		
		} else {
			
			if(TubeMate.isScrollMode()) {
				// online suggestions instead of the local download list

				String[] sc = new String[] {
					"suggest_intent_data",
					"_id",
					"suggest_intent_query",
					"suggest_text_1",
				};

				MatrixCursor cur = new MatrixCursor(sc);
				
				String delHist = getContext().getString(R.string.search_clear_history);
				cur.addRow(new String[] {
						"content://tubemate/search/clear", 
						String.valueOf(0),
						delHist,
						new StringBuilder("[").append(delHist).append(']').toString()
				});
				
				
				// get suggestion from google using json				 					
				ArrayList<String> suggestions = fetchRemoteSuggestions(query);
				// Ids start at 1 because 0 is taken by the clear-history row.
				int index = 1;
				if(suggestions != null) {
					for(String text : suggestions) {
						cur.addRow(new String[]{
								"content://tubemate/search",
								String.valueOf(index++),
								text,
								text
						});
					}
				}
				
				
				res = cur;
				
			} else {
				res = buildHistoryCursor(selectionArgs[0]);
			}
			
		}
		return res;
	}
	

	private Cursor buildHistoryCursor(String query) {

		String[] sc = new String[] {
			"suggest_intent_data",
			"_id",
			"suggest_intent_query",
			"suggest_text_1",
			"suggest_text_2",
			"suggest_icon_1",
		};

		MatrixCursor cur = new MatrixCursor(sc);
		
		String delHist = getContext().getString(R.string.search_clear_history);
		cur.addRow(new String[] {
				"content://tubemate/search/clear", 
				String.valueOf(0),
				delHist,
				new StringBuilder("[").append(delHist).append(']').toString(),
				null,
				null
		});

		// The query and each full path are both lowercased with the app's default locale, so
		// matching ignores case: "Cat" matches ".../cats.mp4".
		query = query.toLowerCase(AppSettings.localeDefault);
		
		@SuppressWarnings("unchecked")
		// Until the service is bound there is no list to search.
		ArrayList<DownloadItem> items = downloadService != null ? downloadService.getItems() : new ArrayList<DownloadItem>();
		int index = 1;
		// get items from download service
		for(DownloadItem item : items) {
			if(item.getFullPath().toLowerCase(AppSettings.localeDefault).contains(query)) {
				// Each hit links to search/list/<kind>, searches by file name, shows the base name
				// above the folder and uses the thumbnail file as its icon.
				cur.addRow(new String[] {
						new StringBuilder("content://tubemate/search/list/").append(String.valueOf(item.kind)).toString(),
						String.valueOf(index++), // id
						item.fileName, // query
						item.getBaseName(), // title
						item.folder,
						Uri.fromFile(new File(item.getThumbnailPath())).toString()
				});
			}
		}
		
		return cur;
	}
		
	

	/**
	 * Returns the suggestion texts, or null when the fetch, the unwrapping or the JSON parsing
	 * fails, or when the reply has no parentheses.
	 */
	private ArrayList<String> fetchRemoteSuggestions(String query) {
		// response is JSONP
		ArrayList<String> result = null;
		try {
			String url = "http://clients1.google.com/complete/search?client=youtube&hl=en&gl=KR&ds=yt&nav=f&q=<query>&cp=1&nolabels=t&jsonp=msuggest.hr";
			String quot = URLEncoder.encode(query, AppSettings.textEncoding);
			url = url.replace("<query>", quot);
			
			if(connection == null) {
				Downloader.disableKeepAliveOnOldApi();
				connection = Downloader.create(2);
			}
			
			String json = connection.fetch(url);
			if (json != null) {
				// The JSONP reply is cut between the first "(" and the last ")" and wrapped as an
				// object, e.g. msuggest.hr(["q",[["qa",0],["qb",0]]]) becomes { "result" :
				// ["q",[["qa",0],["qb",0]]]}. Element 1 is the list, and the first item of each
				// entry is the text, giving qa and qb.
				int fromIndex = json.indexOf("(");
				if(fromIndex != -1) {
					int toIndex = json.lastIndexOf(')');
					if(toIndex != -1) {
						
						json = json.substring(fromIndex + 1, toIndex);			
						json = "{ \"result\" : " + json + "}";
		
						JSONArray obj = (new JSONObject(json)).getJSONArray("result").getJSONArray(1);
						result = new ArrayList<String>();
						for(int i = 0; i < obj.length(); i++) {
							result.add(obj.getJSONArray(i).getString(0));
						}
						return result;
					}
				}
			}			
		} catch(Exception e) {
			result = null;
		}
		
		return result;
	}

}
