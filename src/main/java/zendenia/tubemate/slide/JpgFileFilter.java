/*
 * Accepts only files whose names end in .jpg, case-sensitively, so that SlideFileMoveThread can
 * move the remaining images into the image folder.
 */
package zendenia.tubemate.slide;

import java.io.File;
import java.io.FileFilter;

final class JpgFileFilter implements FileFilter {
    final SlideFileMoveThread task;

    JpgFileFilter(SlideFileMoveThread task) {
        this.task = task;
    }

    @Override
    public final boolean accept(File pathname) {
        return pathname.getName().endsWith(".jpg");
    }
}
