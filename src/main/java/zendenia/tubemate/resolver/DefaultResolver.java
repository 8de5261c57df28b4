/*
 * Treats the source's videoId as the download address and registers it as one normal-quality
 * format, with progress 30 then 100; it always returns 0.
 */
package zendenia.tubemate.resolver;

import android.content.Context;

import zendenia.tubemate.downloads.VideoInfo;
import zendenia.tubemate.format.ResolveCallback;
import zendenia.tubemate.slide.R;

/**
 * Uses the source's id directly as the normal-quality download URL.
 */
public final class DefaultResolver
{
	private final Context context;

	public DefaultResolver( Context context )
	{
		this.context = context;
	}

	public final int resolve( VideoInfo source, ResolveCallback cb )
	{
		cb.onProgress(30);
		source.getFormat(1001, source.videoId, context.getString(R.string.w_normal));
		cb.onProgress(100);
		return 0;
	}
}
