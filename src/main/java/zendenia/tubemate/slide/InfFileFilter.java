/*
 * Accepts only files whose names end in .inf, case-sensitively, so that SlideFileMoveThread finds
 * the data files it rewrites.
 */
package zendenia.tubemate.slide;

import java.io.File;
import java.io.FileFilter;

final class InfFileFilter implements FileFilter {
    final SlideFileMoveThread task;

    InfFileFilter(SlideFileMoveThread task) {
        this.task = task;
    }

    @Override
    public final boolean accept(File pathname) {
        return pathname.getName().endsWith(".inf");
    }
}
