/*
 * Waits ten seconds and then asks the service to stop if it is idle; an interruption or any error
 * silently skips the stop.
 */
package zendenia.tubemate.slide;

final class DelayedStopThread extends Thread {
	final DownloadService service;

	DelayedStopThread(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(10000L);
			service.stopIfIdle();
		} catch (Exception e) {
		}
	}
}
