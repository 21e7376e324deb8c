/*
 * Paints a circular background with a soft shadow behind an ImageView. applyShadow wraps this
 * shape in a ShapeDrawable and gives its paint a white fill and a shadow layer 1.75 dp below. It
 * then switches the view to software rendering and pads it so the shadow has room. draw paints a
 * larger circle with the radial gradient, then the fill circle on top at the same centre.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;

import com.skt.prod.cloud.application.CloudApplication;

import androidx.core.view.ViewCompat;

public class ShadowCircleShape extends OvalShape {

    public Paint paint = new Paint();
    public int x;
    public int y;
    public int radius;
    public int diameter;

    public ShadowCircleShape(int x, int y, int radius, int diameter) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.diameter = diameter;

        // The gradient is centred at half the diameter and fades from translucent black to
        // transparent over radius pixels. CLAMP keeps the transparent end colour beyond that.
        int center = diameter / 2;
        paint.setShader(
                new RadialGradient(
                        center,
                        center,
                        radius,
                        new int[]{0x3d000000, 0x00000000},
                        null,
                        Shader.TileMode.CLAMP));
    }

    public static void applyShadow(ImageView view, int diameter, int radius, int shadowX) {
        float density = CloudApplication.getInstance().getResources().getDisplayMetrics().density;
        int shadowPosX = (int) (density * 0.0f);
        int shadowPosY = (int) (density * 1.75f);
        int shapeSize = diameter - Math.max(shadowPosX, shadowPosY);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new ShadowCircleShape(diameter, radius, shadowX, shapeSize));
        // Shadow layers on non-text drawing are rendered only with software drawing on older
        // Android versions, so the view's layer is made software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());
        shapeDrawable.getPaint().setColor(0xffffffff);
        shapeDrawable.getPaint().setShadowLayer(shadowX, shadowPosX, shadowPosY, 0x2e000000);

        view.setPadding(shadowX, shadowX, shadowX, shadowX);

        ViewCompat.setBackground(view, shapeDrawable);
    }

    public void draw(Canvas canvas, Paint paint) {

        // The centre uses integer division: x = 10 and radius = 4 give (10 + 4 + 4) / 2 = 9.
        int center_x = (x + radius + radius) / 2;
        int center_y = (y + radius + radius) / 2;

        canvas.drawCircle(
                (float) center_x,
                (float) center_y,
                (float) (this.diameter / 2 + radius),
                this.paint);
        canvas.drawCircle(
                (float) center_x,
                (float) center_y,
                (float) (this.diameter / 2),
                paint);
    }

}
