/*
 * Static helpers that each perform one platform API call: reading from a MediaParser InputReader
 * and querying its length, building a PerformancePoint, setting a decode color space, and
 * assigning gesture-exclusion rectangles to a time bar; the two no-argument methods do nothing.
 */
package androidx.tracing;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.MediaCodecInfo;
import android.media.MediaParser.InputReader;

import androidx.media3.ui.DefaultTimeBar;

import java.util.List;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns the count of bytes copied into buffer starting at offset, or -1 at end of input; I/O
     * errors propagate to the caller.
     */
    public static /* synthetic */ int m(InputReader inputReader, byte[] buffer, int offset, int length) throws java.io.IOException {
        return inputReader.read(buffer, offset, length);
    }

    /**
     * Yields -1 when the input length is unknown.
     */
    public static /* synthetic */ long m(InputReader inputReader) {
        return inputReader.getLength();
    }

    public static /* synthetic */ MediaCodecInfo.VideoCapabilities.PerformancePoint m(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    /**
     * Throws ClassCastException for non-InputReader objects; null passes through unchanged.
     */
    public static /* synthetic */ InputReader m(Object obj) {
        return (InputReader) obj;
    }

    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static /* synthetic */ void m(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }

    public static /* synthetic */ void m$1() {
    }
}
