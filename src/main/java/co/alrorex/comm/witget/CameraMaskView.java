/*
 * Draws a semi-transparent black mask over the whole view except a centred card-shaped window,
 * then marks the window's four corners with short L-shaped strokes.
 */
package co.alrorex.comm.witget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CameraMaskView extends View {
    Paint paint;
    Rect rect;
    private Path path;

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        path = new Path();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The window height is 60% of the view height; e.g. a 1000-pixel-tall view gives h = 600,
        // w = 951 and corner arm l = 47.
        int h = (int) (getHeight() * 0.6f);
        // card aspect ratio (width / height)
        int w = (int) (1.585185185185185 * h);
        int l = (int) (w * 0.05);

        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        paint.setStyle(Paint.Style.FILL);

        // Four rectangles (top band, left and right strips, bottom band) cover everything outside
        // the window without overlapping, so the alpha of 128 is applied exactly once everywhere.
        canvas.drawRect(0, 0, getWidth(), getHeight() / 2 - h / 2, paint);//上
        canvas.drawRect(0, getHeight() / 2 - h / 2, getWidth() / 2 - w / 2, getHeight() / 2 + h / 2, paint);//左
        canvas.drawRect(getWidth() / 2 + w / 2, getHeight() / 2 - h / 2, getWidth(), getHeight() / 2 + h / 2, paint);//右
        canvas.drawRect(0, getHeight() / 2 + h / 2, getWidth(), getHeight(), paint);//下

        paint.setColor(Color.rgb(0xff, 0x60, 0x2c));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        // The path object is reused across draws, so it is reset first; each moveTo starts one
        // corner, drawn as two lines of length l.
        path.reset();
        path.moveTo(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2 + l);
        path.lineTo(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2);
        path.lineTo(getWidth() / 2 - w / 2 + l, getHeight() / 2 - h / 2);

        path.moveTo(getWidth() / 2 + w / 2 - l, getHeight() / 2 - h / 2);
        path.lineTo(getWidth() / 2 + w / 2, getHeight() / 2 - h / 2);
        path.lineTo(getWidth() / 2 + w / 2, getHeight() / 2 - h / 2 + l);

        path.moveTo(getWidth() / 2 + w / 2, getHeight() / 2 + h / 2 - l);
        path.lineTo(getWidth() / 2 + w / 2, getHeight() / 2 + h / 2);
        path.lineTo(getWidth() / 2 + w / 2 - l, getHeight() / 2 + h / 2);

        path.moveTo(getWidth() / 2 - w / 2 + l, getHeight() / 2 + h / 2);
        path.lineTo(getWidth() / 2 - w / 2, getHeight() / 2 + h / 2);
        path.lineTo(getWidth() / 2 - w / 2, getHeight() / 2 + h / 2 - l);

        canvas.drawPath(path, paint);
    }
}
