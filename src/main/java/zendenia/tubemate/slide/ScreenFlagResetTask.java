package zendenia.tubemate.slide;

public final class ScreenFlagResetTask implements Runnable {
	final WebCallbacks owner;
	public ScreenFlagResetTask(WebCallbacks owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.scheduledClear == this) {
			owner.mate.getWindow().clearFlags(128);
		}
	}
}
