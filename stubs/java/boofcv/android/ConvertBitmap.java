// Stand-in for BoofCV's Android module (boofcv.android): only the members this app calls, for the
// ImageUInt8 images of BoofCV 0.22. Converts between Bitmaps (ARGB_8888 or RGB_565) and 8-bit
// gray images through a byte buffer, so that it also writes into immutable Bitmaps.
package boofcv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

import boofcv.struct.image.ImageUInt8;

public class ConvertBitmap {
    // Where each channel sits in an ARGB_8888 pixel's bytes: R, G, B, A on devices, while other
    // runtimes (Robolectric's) use other orders. Found once from a probe pixel.
    private static final int RED, GREEN, BLUE, ALPHA;

    static {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.eraseColor(Color.rgb(1, 2, 3));
        byte[] bytes = new byte[4];
        probe.copyPixelsToBuffer(ByteBuffer.wrap(bytes));
        int[] at = new int[4];
        for (int i = 0; i < 4; i++) {
            // Channel 0 is alpha (0xFF), 1 red, 2 green, 3 blue.
            at[bytes[i] == (byte) 0xFF ? 0 : bytes[i]] = i;
        }
        ALPHA = at[0];
        RED = at[1];
        GREEN = at[2];
        BLUE = at[3];
    }

    /** Returns storage if it can hold the bitmap's pixel bytes, otherwise a new array that can. */
    public static byte[] declareStorage(Bitmap input, byte[] storage) {
        int size = input.getRowBytes() * input.getHeight();
        return storage != null && storage.length >= size ? storage : new byte[size];
    }

    /**
     * The luminance (0.299 R + 0.587 G + 0.114 B) of each pixel, written into output, or into a
     * new image when output is null. storage may be null.
     */
    public static ImageUInt8 bitmapToGray(Bitmap input, ImageUInt8 output, byte[] storage) {
        int width = input.getWidth();
        int height = input.getHeight();
        if (output == null) {
            output = new ImageUInt8(width, height);
        }
        else {
            output.reshape(width, height);
        }
        storage = readPixels(input, storage);
        int rowBytes = input.getRowBytes();
        boolean argb = input.getConfig() == Bitmap.Config.ARGB_8888;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r, g, b;
                if (argb) {
                    int i = y * rowBytes + x * 4;
                    r = storage[i + RED] & 0xFF;
                    g = storage[i + GREEN] & 0xFF;
                    b = storage[i + BLUE] & 0xFF;
                }
                else {
                    int i = y * rowBytes + x * 2;
                    int v = (storage[i] & 0xFF) | (storage[i + 1] & 0xFF) << 8;
                    r = (v >> 11 & 0x1F) * 255 / 31;
                    g = (v >> 5 & 0x3F) * 255 / 63;
                    b = (v & 0x1F) * 255 / 31;
                }
                output.unsafe_set(x, y, (299 * r + 587 * g + 114 * b) / 1000);
            }
        }
        return output;
    }

    /** Writes each gray value into the bitmap as an opaque gray pixel. storage may be null. */
    public static void grayToBitmap(ImageUInt8 input, Bitmap output, byte[] storage) {
        storage = declareStorage(output, storage);
        for (int y = 0; y < input.height; y++) {
            for (int x = 0; x < input.width; x++) {
                int v = input.unsafe_get(x, y);
                setPixel(output, storage, x, y, v, v, v);
            }
        }
        writePixels(output, storage);
    }

    // Copies the bitmap's pixel bytes into storage (or a new array) and returns it.
    static byte[] readPixels(Bitmap bitmap, byte[] storage) {
        checkConfig(bitmap);
        storage = declareStorage(bitmap, storage);
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(storage));
        return storage;
    }

    static void writePixels(Bitmap bitmap, byte[] storage) {
        checkConfig(bitmap);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(storage));
    }

    // Sets one opaque pixel in the bytes of an ARGB_8888 or RGB_565 bitmap.
    static void setPixel(Bitmap bitmap, byte[] storage, int x, int y, int r, int g, int b) {
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            int i = y * bitmap.getRowBytes() + x * 4;
            storage[i + RED] = (byte) r;
            storage[i + GREEN] = (byte) g;
            storage[i + BLUE] = (byte) b;
            storage[i + ALPHA] = (byte) 0xFF;
        }
        else {
            int i = y * bitmap.getRowBytes() + x * 2;
            int v = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
            storage[i] = (byte) v;
            storage[i + 1] = (byte) (v >> 8);
        }
    }

    private static void checkConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            throw new IllegalArgumentException("Unsupported bitmap config " + config);
        }
    }
}
