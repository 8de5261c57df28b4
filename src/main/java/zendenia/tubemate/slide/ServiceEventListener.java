/*
 * Index callback for the download service: only a value of exactly 10 triggers stopIfIdle, and
 * ranges are ignored.
 */
package zendenia.tubemate.slide;

final class ServiceEventListener implements IndexCallback {
	final DownloadService service;

	ServiceEventListener(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void onValue(int index) {
		if (index == 10) {
			service.stopIfIdle();
		}
	}

	@Override
	public final void onRange(int start, int count) {
	}
}
