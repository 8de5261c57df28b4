/*
 * Binds the download list to a ListView and keeps an ad row, shown in a single WebView, at a fixed
 * index among the items. Two lists are kept: fullItems holds everything, and items is what is
 * shown. They are the same object unless a search is active, in which case items holds a keyword
 * row plus the matches. Changes to the shown list run as small Runnables posted to the UI thread.
 * During a search, the full list is updated directly through insertAt and removeAt, which lift the
 * ad row out and put it back so it stays at adPosition.
 */
package zendenia.tubemate.downloads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import zendenia.tubemate.AppSettings;
import zendenia.tubemate.slide.DownloadService;
import zendenia.tubemate.slide.R;
import zendenia.tubemate.slide.TubeMate;
import zendenia.tubemate.webbridge.JsBridge;
import zendenia.ui.ChromeClient;
import zendenia.ui.ImageLoader;
import zendenia.util.CompatUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * 다운로드 항목 목록을 보여주는 어댑터 클래스. ListView와 데이터 항목을 연결해준다.
 */
@SuppressLint({ "DefaultLocale", "SetJavaScriptEnabled" })
public final class DownloadListAdapter extends ArrayAdapter {

	/** 다운로드 목록의 광고 갱신 기본 시간 */
	private static final int AD_REFRESH_INTERVAL = 60000;

	/** 항목 한개의 화면 레이아웃을 지정 */
	private int rowLayoutId;

	/** 썸네일 이미지 로더 */
	private zendenia.ui.ImageLoader thumbnailLoader;

	/** View를 생성하기 위한 개체 */
	private LayoutInflater inflater;

	/** 화면의 밀도 (mdpi 1, hdpi 1.5) */
	private float density;

	/** 설정 값 */
	SharedPreferences prefs;

	// Cleared by release. Afterwards setItems and filter do nothing; other calls still use it.
	TubeMate activity;

	/** 목록에 보여지고 있는 아이템들 */
	ArrayList items;

	/** 목록에 보여지고 있는 전체 아이템들. 필터시 items는 검색 결과를 가진다 */
	ArrayList fullItems;

	/** 광고 WebView를 담는 레이아웃 */
	private LinearLayout progressContainer;

	/** 광고 항목이 표시되는 영역, 지정된 위치에 추가된다. */
	WebView webView;

	/** 광고 항목위치(인덱스). -1이면 사용안함 */
	int adPosition;

	/** 광고 로드 Url */
	private String adUrl;

	/** 광고 자동 갱신을 위한 Runnable 개체 */
	ReloadTask adRefreshTask;
	// Parsed in the constructor from the "ha.n.m" preference. The tag labels click tracking, the
	// refresh interval is in milliseconds, the source decides where http links open, and a
	// campaign turns on install bookkeeping.
	String adTag;
	int adRefreshMillis;
	String adSource;
	String adCampaign;

	/** 목록에 삽입되는 광고 항목 */
	DownloadItem adItem;

	public DownloadListAdapter(TubeMate downloadActivity, Context context,
			ArrayList items) {
		super(context, R.layout.download_list_row, items);
		this.activity = downloadActivity;
		this.items = items;
		this.fullItems = items;
		// Turns off ArrayAdapter's automatic redraw, so the list redraws only when the tasks call
		// notifyDataSetChanged.
		setNotifyOnChange(false);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thumbnailLoader = new ImageLoader();
		rowLayoutId = R.layout.download_list_row;
		density = activity.getResources().getDisplayMetrics().density;

		// ------------광고 관련 설정
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The "ha.n.p" preference sets the ad index, 1 by default; -1 turns the ad row off.
		adPosition = Integer.parseInt(prefs.getString("ha.n.p", "1"));
		try {
			if (adPosition == -1)
				return;
			// Expected form is tag;url;seconds with optional ;source;campaign, and "x" means no ad
			// is configured. A non-numeric seconds field falls back to 60 s; "5" gives 5000 ms. A
			// missing tag or url throws, and the catch below then disables the ad.
			String adInfo = prefs.getString("ha.n.m", "x");
			if (!adInfo.equals("x")) {
				StringTokenizer st = new StringTokenizer(adInfo, ";");
				adTag = st.nextToken();
				adUrl = activity.expandUrlTemplate(st.nextToken());
				try {
					adRefreshMillis = Integer.parseInt(st.nextToken()) * 1000;
				} catch (Exception e) {
					adRefreshMillis = AD_REFRESH_INTERVAL;
				}
				adSource = st.hasMoreTokens() ? st.nextToken() : null;
				adCampaign = st.hasMoreTokens() ? st.nextToken() : null;
			} else {
				adPosition = -1;
				return;
			}
			int[] banner = activity.adManager.getBannerSize();
			progressContainer = new LinearLayout(activity);
			// The container starts one pixel high. The JS bridge below is given this container
			// together with the banner height.
			progressContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					1));
			progressContainer.setGravity(Gravity.CENTER);
			webView = new WebView(activity);
			LinearLayout.LayoutParams webViewSize = new LinearLayout.LayoutParams(
					banner[0], banner[1]);
			webView.setLayoutParams(webViewSize);
			// The bridge is exposed as "hoi" only on API 17 and later, where page script can reach
			// only methods annotated with JavascriptInterface.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				webView.addJavascriptInterface(new JsBridge(activity, webView,
						progressContainer, banner[1]), "hoi");
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			CompatUtils.enableOverviewMode(webSettings);
			ChromeClient chromeClient = new ChromeClient(activity);
			chromeClient.setTitleProvider(new AppTitleSource(this));
			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(new WebLinkClient(this));

			adRefreshTask = new ReloadTask(this);
			// The first ad refresh is posted on the activity handler after one full interval.
			activity.handler.postDelayed(adRefreshTask, adRefreshMillis);

			adItem = new DownloadItem();
			adItem.kind = -2;
			// The ad row goes in only if the list can hold it at adPosition. For example, with
			// adPosition 1 an empty list gets no ad, and the WebView is paused instead.
			if (items.size() >= adPosition)
				items.add(adPosition, adItem);
			else
				CompatUtils.pauseWebView(webView);
		} catch (Exception e) {
			// Any parse or setup failure turns the ad row off for this adapter.
			adPosition = -1;
		}
	}

	/** webView 해제를 위해서 창이 사라질때 반드시 호출이 필요하다. */
	public final void release() {
		// Takes the ad row out of the caller's list, but only if it still sits at adPosition.
		if (adPosition != -1 && fullItems.size() > adPosition
				&& fullItems.get(adPosition) == adItem)
			fullItems.remove(adPosition);
		// After this, setItems, filter, addItem and insertItem find null fields and do nothing.
		items = null;
		fullItems = null;
		thumbnailLoader.release();
		thumbnailLoader = null;
		inflater = null;
		activity = null;
		sortComparator = null;
		if (webView != null)
			webView.destroy();
		webView = null;
	}

	public final void setItems(final ArrayList items) {
		if (activity != null) {
			// The new list is swapped in later on the UI thread, where SetItemsTask also inserts
			// the ad row.
			activity.runOnUiThread(new SetItemsTask(this, items));
		}
	}

	/**
	 * 검색 실행: 전체 목록(fullItems)에서 검색 결과를 구한다.
	 */
	public final void filter(String keyword) {
		// Builds the result on the calling thread and swaps it in on the UI thread. Row 0 is a
		// kind -1 item holding the keyword, which getView draws as the reset-search row, and the
		// ad row is skipped. Matching is a case-insensitive substring test on the full path, e.g.
		// "MP4" matches /sdcard/a.mp4.
		if (activity != null) {
			ArrayList filteredItems = new ArrayList();
			DownloadItem temp = new DownloadItem();
			temp.fileName = keyword; // 검색어 표시용 항목
			filteredItems.add(temp);
			String key = keyword.toLowerCase(AppSettings.localeDefault);
			for (DownloadItem item : (ArrayList<DownloadItem>) fullItems)
				if (item.kind != -2
						&& item.getFullPath()
								.toLowerCase(AppSettings.localeDefault)
								.contains(key))
					filteredItems.add(item);

			activity.runOnUiThread(new FilterResultTask(this, filteredItems));
		}
	}

	/** 필터 상태인지 확인한다. */
	public final boolean isFiltered() {
		// A reference comparison: a search installs a separate list object.
		return items != fullItems;
	}

	// Holds a comparator used during a search. Only the shown results are sorted then, and
	// applySort sorts fullItems with this comparator once the search ends.
	private Comparator sortComparator;

	// Ends a search. It sorts fullItems with any pending comparator, then ResetItemsTask shows the
	// full list again.
	public final void applySort() {
		if (sortComparator != null) {
			Collections.sort(fullItems, sortComparator);
			sortComparator = null;
		}
		activity.runOnUiThread(new ResetItemsTask(this));
	}

	@Override
	public int getCount() {
		// The count includes the ad row and, during a search, the keyword row.
		return items.size();
	}

	@Override
	public int getPosition(Object item) {
		return items.indexOf(item);
	}

	public int indexOfItem(DownloadItem item) {
		// Searches the full list, so the index counts the ad row.
		return fullItems.indexOf(item);
	}

	// ArrayAdapter's own mutators are routed to the versions below, which keep the ad row in
	// place.
	@Override
	public void add(Object item) {
		addItem((DownloadItem) item);
	}

	@Override
	public void insert(Object item, int index) {
		insertItem((DownloadItem) item, index);
	}

	@Override
	public void remove(Object item) {
		removeItem((DownloadItem) item);
	}

	@Override
	public void sort(final Comparator comparator) {
		// Sorts the shown list on the UI thread. During a search fullItems is left alone, and the
		// comparator is saved for applySort.
		activity.runOnUiThread(new SortItemsTask(this, comparator));
		if (isFiltered()) {
			sortComparator = comparator;
		}
	}

	public DownloadItem getItemAt(int position) {
		// Positions past the end give null rather than throwing.
		return position < items.size() ? (DownloadItem) items.get(position)
				: null;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/** listview에서 item을 표시할때 호출 아이템 하나를 처리한다. */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A position past the end is clamped to the last item.
		DownloadItem info = (DownloadItem) items
				.get(position < items.size() ? position : items.size() - 1);
		// Every ad row shares the one container. The ad URL loads only the first time the WebView
		// has none.
		if (info.kind == -2) {
			if (webView.getUrl() == null)
				webView.loadUrl(adUrl);
			view = progressContainer;
		} else {
			// view가 광고를 보여주던 뷰일 경우가 있다.
			RowHolder holder;
			// A recycled view may be the ad container, a LinearLayout, which has no holder, so a
			// fresh row is inflated instead.
			if (view == null || view instanceof LinearLayout) {
				// 참조할 뷰가 없다면 새로 만든다.
				view = inflater.inflate(rowLayoutId, null);
				holder = new RowHolder();
				holder.fileName = (TextView) view
						.findViewById(R.id.dw_list_filename);
				holder.status = (TextView) view
						.findViewById(R.id.dw_list_status);
				holder.folder = (TextView) view.findViewById(R.id.dw_list_desc);
				holder.date = (TextView) view.findViewById(R.id.dw_list_date);
				holder.thumb = (ImageView) view.findViewById(R.id.dw_list_image);
				holder.moreButton = (ImageView) view
						.findViewById(R.id.dw_list_btn_more);
				holder.captions = (TextView) view.findViewById(R.id.dw_list_tv_cc);
				holder.progressLayout = (LinearLayout) view
						.findViewById(R.id.dw_list_progress_layout);
				view.setTag(holder);
			} else {
				// 기존 뷰를 재사용한다.
				holder = (RowHolder) view.getTag();
			}

			if (position < items.size()) {
				// Kind -1 marks the search-keyword row, which is drawn in the else branch.
				if (info != null && info.kind != -1) {
					if (info.highlighted)
						holder.fileName.setTextColor(Color.BLUE);
					else
						holder.fileName.setTextColor(AppSettings.brandColor);

					holder.fileName.setText(info.fileName);
					if (holder.status != null) {
						// selected is set when this view last drew the keyword row, so the status
						// and date views it hid are shown again.
						if (holder.selected) {
							holder.status.setVisibility(View.VISIBLE);
							holder.date.setVisibility(View.VISIBLE);
							holder.selected = false;
						}
						String status;
						if (info.statusText != null) {
							status = info.statusText;
							holder.status.setText(status);
						} else {
							if (info.totalBytes != 0) {
								// For example, 512 of 1024 bytes gives 50 and "size(50%)". A full
								// download shows the size alone, and an unknown total shows
								// "(N/A)".
								int percent = (int) (info.downloadedBytes * 100L / info.totalBytes);
								if (percent == 100)
									status = DownloadService
											.formatSize(info.downloadedBytes);
								else
									status = String
											.format("%s(%d%%)",
													DownloadService
															.formatSize(info.downloadedBytes),
													percent);
							} else {
								status = String.format("%s(N/A)",
										DownloadService
												.formatSize(info.downloadedBytes));
							}
							holder.status.setText(status);
							// The formatted text is cached, except for states 4 and 8, which are
							// formatted again on every draw. refreshItem clears the cache.
							if (info.state != 4
									&& info.state != 8)
								info.statusText = status;
						}
						// States 4 and 8 are green and incomplete sizes red. Gray is reached only
						// when both counts are zero; otherwise the size is shown in blue.
						if (info.state == 4
								|| info.state == 8)
							holder.status.setTextColor(Color.GREEN);
						else if (info.totalBytes != info.downloadedBytes)
							holder.status.setTextColor(Color.RED);
						else if (info.totalBytes == 0)
							holder.status.setTextColor(Color.GRAY);
						else
							holder.status.setTextColor(view.getResources()
									.getColor(R.color.holo_light_blue)); // 파일 크기
					}
					holder.folder.setText(info.folder);
					holder.date.setText(info.dateText);
					holder.captions
							.setVisibility(info.hasCaptions ? View.VISIBLE
									: View.INVISIBLE);
					final ImageView icon = holder.moreButton;
					// The item is attached to the button, so the shared click listener can tell
					// which row was pressed.
					icon.setTag(info);
					icon.setVisibility(View.VISIBLE);
					icon.setOnClickListener(activity.downloadListManager);
					ImageView thumb = holder.thumb;
					try {
						if (info.segmentProgress != null) { // 분할 다운로드
							long[][] segment = info.segmentProgress;
							LinearLayout layout = holder.progressLayout;
							// One progress bar is kept per segment. Missing bars are inflated and
							// extras removed from the end, e.g. 3 segments and 5 bars removes
							// indexes 4 and 3.
							int segmentCount = segment.length
									- layout.getChildCount();
							if (segmentCount > 0) {
								for (int i = 0; i < segmentCount; i++) {
									View progress = inflater.inflate(
											R.layout.download_list_row_progress,
											null);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT, (int) (8.0f * density));
									lp.weight = 1;
									progress.setLayoutParams(lp);
									layout.addView(progress);
								}
							} else if (segmentCount < 0) {
								int progressCount = segment.length - 1;
								for (int i = layout.getChildCount() - 1; i > progressCount; i--) {
									layout.removeViewAt(i);
								}
							}
							for (int i = 0; i < segment.length; i++) {
								ProgressBar bar = (ProgressBar) layout
										.getChildAt(i);
								if (bar != null) {
									try {
										// Each segment is read as start, current and end, so [0,
										// 50, 200] gives 25%. A zero-length segment divides by
										// zero, and that bar is skipped.
										bar.setProgress((int) ((segment[i][1] - segment[i][0])
												* 100 / (segment[i][2] - segment[i][0])));
									} catch (Exception e) {
									}
								}
							}
							layout.setVisibility(View.VISIBLE);
						} else {
							holder.progressLayout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						holder.progressLayout.setVisibility(View.GONE);
					}
					// A row that is playing shows a play icon instead of its thumbnail.
					if (!info.playing) {
						Bitmap b;
						try {
							b = thumbnailLoader.load(
									info.getThumbnailUrl(),
									info.getThumbnailPath(),
                                    new DownloadThumbnailCallback(this,
											position, thumb, info));
						} catch (MalformedURLException e) {
							b = null;
							DownloadService.setDefaultThumbnail(activity, thumb,
									info);
						}
						// A bitmap returned at once is shown now; otherwise the callback handles
						// the result later.
						if (b != null)
							thumb.setImageBitmap(b);
					} else {
						thumb.setImageResource(R.drawable.ic_menu_play);
					}
				} else { // 검색용 리스트 항목
					// Marks the view so that its next use as a normal row restores the hidden
					// views.
					holder.selected = true;
					holder.thumb.setImageBitmap(null);
					holder.fileName.setText(R.string.dnlist_reset_search);
					holder.folder.setText(String.format("%s: %s",
							activity.getString(R.string.w_keyword),
							info.fileName));
					holder.fileName.setTextColor(Color.GREEN);
					holder.status.setVisibility(View.GONE);
					holder.date.setVisibility(View.GONE);
					holder.moreButton.setVisibility(View.GONE);
					holder.progressLayout.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}

	/** 항목의 썸네일을 표시한다. */
	public void loadThumbnail(ImageView icon, DownloadItem info) {
		Bitmap b;
		if (!info.playing) {
			try {
				b = thumbnailLoader.load(info.getThumbnailUrl(),
						info.getThumbnailPath(),
                        new ThumbnailFallbackCallback(this, icon,
								info));
			} catch (MalformedURLException e) {
				b = null;
				DownloadService.setDefaultThumbnail(activity, icon, info);
			}
			if (b != null)
				icon.setImageBitmap(b);
		} else {
			icon.setImageResource(R.drawable.ic_menu_play);
		}
	}

	/**
	 * 광고 위치를 유지하면서 목록에 항목을 추가한다.
	 */
	public final synchronized void insertAt(ArrayList array, int pos,
			DownloadItem item) {
		// Keeps the ad row fixed. With adPosition 1 and [A, AD, B], inserting X at 0 removes AD,
		// gives [X, A, B], then re-adds AD to give [X, AD, A, B]. An insert at or after adPosition
		// leaves the ad where it is.
		if (pos < adPosition && array.size() > adPosition)
			array.remove(adPosition);
		array.add(pos, item);
		if (pos < adPosition && array.size() >= adPosition)
			array.add(adPosition, adItem);
	}

	/**
	 * 목록에 추가한다. 필터 상태이면 전체 목록에도 추가한다.
	 * 
	 * @param item
	 *            추가할 다운로드 항목
	 */
	public final void addItem(DownloadItem item) {
		if (items != null) {
			// The shown list changes on the UI thread. During a search the item is also appended
			// to the full list at once.
			activity.runOnUiThread(new ListUpdateTask(this, item));
			if (items != fullItems) {
				insertAt(fullItems, fullItems.size(), item);
			}
		}
	}

	/**
	 * 지정된 위치에 항목을 추가한다. 필터 상태이면 전체 목록에도 추가한다.
	 * 
	 * @param position
	 *            추가할 위치
	 */
	public final void insertItem(final DownloadItem item, final int position) {
		if (items != null) {
			// During a search, the full list receives the item at this same index, while
			// InsertItemTask shifts its index by one past the keyword row.
			activity.runOnUiThread(new InsertItemTask(this, position, item));
			if (items != fullItems) {
				insertAt(fullItems, position, item);
			}
		}
	}

	// Mirrors insertAt: [X, AD, A, B] with pos 0 becomes [A, AD, B]. The WebView is paused while
	// the ad is out and resumed when it goes back.
	synchronized void removeAt(ArrayList array, int pos) {
		if (pos < adPosition && array.size() > adPosition) {
			array.remove(adPosition);
			CompatUtils.pauseWebView(webView);
		}
		array.remove(pos);
		if (pos < adPosition && array.size() >= adPosition) {
			array.add(adPosition, adItem);
			CompatUtils.resumeWebView(webView);
		}
	}

	/** 목록에서 아이템을 삭제하면서 전체 목록에서 삭제 */
	public final void removeItem(final DownloadItem item) {
		activity.runOnUiThread(new RemoveItemTask(this, item));
		if (items != fullItems) {
			// Found through DownloadItem.equals, so any item with the same folder and name
			// matches.
			int pos = fullItems.indexOf(item);
			if (pos != -1) {
				removeAt(fullItems, pos);
			}
		}
	}

	public final void removeItemAt(final int index) {
		// The index refers to the shown list. The item is read before posting, so the full-list
		// lookup finds the same entry.
		DownloadItem item = (DownloadItem) items.get(index);
		activity.runOnUiThread(new RemoveAtTask(this, index));
		if (items != fullItems) {
			int pos = fullItems.indexOf(item);
			if (pos != -1) {
				removeAt(fullItems, pos);
			}
		}
	}

	/** 항목의 상태 메시지를 지우고 목록을 다시 그린다. */
	public final void refreshItem(DownloadItem item) {
		// Clearing the cached text makes getView format the size and percent again.
		item.statusText = null;
		notifyDataSetChanged();
	}

	/** 광고 자동 갱신을 중지한다. */
	public final void pauseAdRefresh() {
		if (adPosition != -1)
			adRefreshTask = null;
	}

	/** 광고 자동 갱신을 재개한다. */
	public final void resumeAdRefresh() {
		if (adPosition != -1) {
			adRefreshTask = new ReloadTask(this);
			activity.handler.postDelayed(adRefreshTask, adRefreshMillis);
		}
	}

}
