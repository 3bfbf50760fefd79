/*
 * Draws an ImageView clipped to a speech-bubble shape: a rounded rectangle with a triangular arrow
 * on the left or right edge. The arrow side, arrow size and corner radius come from XML
 * attributes, and only the two-argument constructor reads them. The other constructors leave all
 * three at 0, which means a left arrow of zero size and square corners.
 */
package com.teldevo.support.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teldevo.support.R;

public class ChatImageView extends ImageView {
    private Rect clipRect = new Rect();
    private Rect contentRect = new Rect();
    private RectF contentRectF = new RectF();
    private Path arrowPath = new Path();
    private int arrowPosition;
    private int arrowHeight;
    private int roundedRadius;

    public ChatImageView(Context context) {
        super(context);
    }

    public ChatImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ChatImageView);
        // A value of 0 puts the arrow on the left; any other value puts it on the right.
        arrowPosition = typedArray.getInt(R.styleable.ChatImageView_arrow_position, 0);
        arrowHeight = typedArray.getDimensionPixelSize(R.styleable.ChatImageView_arrow_height, 0);
        roundedRadius = typedArray.getDimensionPixelSize(R.styleable.ChatImageView_rounded_radius, 0);
        typedArray.recycle();
    }

    public ChatImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @TargetApi(21)
    public ChatImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example with arrowHeight 20: halfHeight is 10, the body's left edge moves in by 10, and
        // the triangle runs (10,20), (10,40), (0,30), with its tip at x 0 halfway down the
        // 20-to-40 base.
        int halfHeight = arrowHeight / 2;
        int height = arrowHeight;
        canvas.getClipBounds(clipRect);
        contentRect.set(clipRect);
        arrowPath.reset();
        if (arrowPosition == 0) {
            contentRect.left = contentRect.left + halfHeight;
            arrowPath.moveTo((float) halfHeight, (float) height);
            arrowPath.lineTo((float) halfHeight, (float) (height + height));
            arrowPath.lineTo(0f, (float) (halfHeight + height));
        } else {
            // On the right, the body shrinks by halfHeight and the triangle's base sits on the new
            // right edge, with its tip reaching the original clip right.
            contentRect.right = contentRect.right - halfHeight;
            arrowPath.moveTo((float) contentRect.right, (float) height);
            arrowPath.lineTo((float) contentRect.right, (float) (height + height));
            arrowPath.lineTo((float) clipRect.right, (float) (halfHeight + height));
        }
        arrowPath.close();
        contentRectF.set(contentRect);
        // The rounded body goes into the same path, so one clipPath covers both the body and the
        // arrow. The clip is set before super.onDraw, so no image pixels are drawn outside the
        // bubble.
        arrowPath.addRoundRect(contentRectF, (float) roundedRadius, (float) roundedRadius, Path.Direction.CCW);
        canvas.clipPath(arrowPath);
        super.onDraw(canvas);
    }
}
