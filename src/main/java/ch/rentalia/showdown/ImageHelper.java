/*
 * Crops a drawable resource into a round bitmap. The resource is decoded, and a clamped shader is
 * shifted so that its centred square lines up with the new bitmap's origin. An anti-aliased circle
 * is then painted through that shader.
 */
package ch.rentalia.showdown;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class ImageHelper {

    /**
     * The drawable's bitmap cut to a circle: the largest centred circle that fits, outside it
     * transparent.
     */
    public static Bitmap makeRoundBitmap(Resources resources, int drawableId) {
        Bitmap source = BitmapFactory.decodeResource(resources, drawableId);
        int size = Math.min(source.getWidth(), source.getHeight());

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // Shifts by half the surplus on each axis: a 300 x 200 source gives size 200 and a shift
        // of -50, 0, so source columns 50 to 249 are drawn.
        centre.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(centre);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return round;
    }
}
