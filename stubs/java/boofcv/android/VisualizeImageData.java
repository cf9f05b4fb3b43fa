// Stand-in for BoofCV's Android module (boofcv.android): only the members this app calls, for the
// edge contours of BoofCV 0.22.
package boofcv.android;

import android.graphics.Bitmap;

import java.util.List;

import boofcv.alg.feature.detect.edge.EdgeContour;
import boofcv.alg.feature.detect.edge.EdgeSegment;
import georegression.struct.point.Point2D_I32;

public class VisualizeImageData {

    /**
     * Paints every point of every contour segment into output, over what it already shows, in the
     * opaque colour color (0xRRGGBB). Points outside the bitmap are skipped. storage may be null.
     */
    public static void drawEdgeContours(List<EdgeContour> contours, int color, Bitmap output,
                                        byte[] storage) {
        storage = ConvertBitmap.readPixels(output, storage);
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;
        for (EdgeContour contour : contours) {
            for (EdgeSegment segment : contour.segments) {
                for (Point2D_I32 p : segment.points) {
                    if (p.x >= 0 && p.y >= 0 && p.x < output.getWidth() && p.y < output.getHeight()) {
                        ConvertBitmap.setPixel(output, storage, p.x, p.y, r, g, b);
                    }
                }
            }
        }
        ConvertBitmap.writePixels(output, storage);
    }
}
