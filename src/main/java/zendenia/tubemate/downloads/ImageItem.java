/*
 * Plain data for one ImageItemAdapter row: an icon resource id, a title, and a description that
 * may be null.
 */
package zendenia.tubemate.downloads;

public final class ImageItem {
	public ImageItem(int icon, String title, String desc){
		this.icon = icon;
		this.title = title;
		this.desc = desc;
	}
	public int  icon;
	public String   title;
	public String   desc;
}
