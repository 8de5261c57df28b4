/*
 * Supplies the app name string, read through the adapter's activity, as the title for the ad
 * WebView's chrome client.
 */
package zendenia.tubemate.downloads;

import zendenia.tubemate.slide.R;
import zendenia.ui.LabelProvider;

final class AppTitleSource implements LabelProvider {

	final DownloadListAdapter adapter;

	AppTitleSource(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public String getLabel() {
		return adapter.activity.getString(R.string.app_name);
	}

}
