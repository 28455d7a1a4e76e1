// Robolectric shadow for android-gif-drawable's GifInfoHandle, whose native library cannot load on the JVM.
package standin;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

/**
 * Replaces the native decoder behind GifDrawable with plain Java: a GIF opened from an asset or
 * resource (the way GifDrawable(AssetManager, String), GifDrawable(Resources, int) and
 * GifImageView.setImageResource open it) becomes a single transparent frame of the size its
 * header gives. Input that is not a GIF fails with GifIOException, as the native code does, so
 * GifImageView falls back to a plain image. Native calls not shadowed here return 0/false/null.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @RealObject
    private Object realHandle;

    private int width;
    private int height;

    @Implementation
    protected static void __staticInitializer__() {
        // The real one loads the native library.
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        byte[] header = new byte[10];
        int read = 0;
        try (InputStream in = afd.createInputStream()) {
            int n;
            while (read < header.length && (n = in.read(header, read, header.length - read)) > 0) {
                read += n;
            }
        }
        if (read < header.length || header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
            throw (GifIOException) ReflectionHelpers.callStaticMethod(GifIOException.class, "fromCode",
                    ClassParameter.from(int.class, GifError.NOT_GIF_FILE.getErrorCode()));
        }
        // Logical screen width and height, little-endian, after "GIF89a".
        width = Math.max(1, (header[6] & 0xff) | (header[7] & 0xff) << 8);
        height = Math.max(1, (header[8] & 0xff) | (header[9] & 0xff) << 8);
        // A non-zero handle, so isRecycled() is false until recycle().
        ReflectionHelpers.setField(realHandle, "gifInfoPtr", 1L);
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected int getNumberOfFrames() {
        // The library's handle reports how many frames the GIF really holds, but this shadow
        // always answers one, so an animated GIF shows as a single still frame in tests.
        return 1;
    }

    /**
     * Leaves the frame transparent and answers -1: there is no next frame.
     */
    @Implementation
    protected long renderFrame(Bitmap frameBuffer) {
        return -1;
    }
}
