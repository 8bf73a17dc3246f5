/*
 * Draws the corner masks of a screen overlay by painting everything outside a rounded rectangle
 * that spans the whole view. The outline comes from roundedRect; because it uses an inverse fill,
 * only the area outside it (the view's four corners) is painted. The outline depends on the view
 * size, so onSizeChanged builds it. Each corner and radius setter rebuilds it too, and the color
 * setter rebuilds the Paint. Each of these then invalidates the view so that onDraw paints the
 * cached path.
 */
package mivonor.roundcorner.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import mivonor.roundcorner.utils.DisplayUtils;

public class RoundedShapeView extends View {
    /**
     * Corner flags: true draws a curved corner; false draws a square corner, which leaves nothing
     * painted there.
     */
    private boolean bottomLeftCorner = true;
    private boolean bottomRightCorner = true;
    private int cornersColor = Color.BLACK;
    private boolean topLeftCorner = true;
    private boolean topRightCorner = true;
    /**
     * Radii in pixels, all set to 20dp at construction; negative values are reset to 0 inside
     * these fields when the path is built.
     */
    private float topLeftCornerRadius;
    private float topRightCornerRadius;
    private float bottomLeftCornerRadius;
    private float bottomRightCornerRadius;
    private Paint paint;
    private Path path;

    public RoundedShapeView(Context context) {
        super(context);
        init();
    }

    public RoundedShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        calculateInitRadius();
        createPaint();
    }

    private void calculateInitRadius() {
        topLeftCornerRadius = topRightCornerRadius = bottomLeftCornerRadius = bottomRightCornerRadius = DisplayUtils.dpToPx(getContext(), 20);
    }

    private void createPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(cornersColor);
        // SRC_OUT keeps the source only where the destination is transparent, scaling the source
        // by one minus the destination alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The path is built from getWidth and getHeight, so it must be rebuilt whenever the size
        // changes.
        createPath();
        invalidate();
    }

    private void createPath() {
        path = roundedRect(0, 0, getWidth(), getHeight());
        // Inverse even-odd fills everything outside the outline, so drawing it covers the view's
        // corners and leaves the interior clear.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /**
     * Traces the outline counter-clockwise from the right edge using relative moves. Local copies
     * of the radii are clamped: bottom radii to half the width, top radii to half the height. For
     * example, width 100 and height 30 with every radius at 20 give top radii of 15, while the
     * bottom radii stay at 20.
     */
    private Path roundedRect(float left, float top, float right, float bottom) {
        Path path = new Path();
        if (topLeftCornerRadius < 0) {
            topLeftCornerRadius = 0;
        }
        if (topRightCornerRadius < 0) {
            topRightCornerRadius = 0;
        }
        if (bottomLeftCornerRadius < 0) {
            bottomLeftCornerRadius = 0;
        }
        if (bottomRightCornerRadius < 0) {
            bottomRightCornerRadius = 0;
        }
        float width = right - left;
        float height = bottom - top;

        float bLC = bottomLeftCornerRadius;
        float bRC = bottomRightCornerRadius;
        float tLC = topLeftCornerRadius;
        float tRC = topRightCornerRadius;

        float halfWidth = width / 2;
        if (bottomLeftCornerRadius > halfWidth) {
            bLC = halfWidth;
        }
        if (bottomRightCornerRadius > halfWidth) {
            bRC = halfWidth;
        }

        float halfHeight = height / 2;
        if (topLeftCornerRadius > halfHeight) {
            tLC = halfHeight;
        }
        if (topRightCornerRadius > halfHeight) {
            tRC = halfHeight;
        }
        // Starts on the right edge, one top-right radius below the top.
        path.moveTo(right, top + tRC);

        if (topRightCorner) {
            // The control point sits at the corner (right, top), and the curve ends tRC to the
            // left of it along the top edge.
            path.rQuadTo(0, -tRC, -tRC, -tRC);
        } else {
            // A square corner reaches the same end point as the curve, going through the corner
            // point.
            path.rLineTo(0, -tRC);
            path.rLineTo(-tRC, 0);
        }
        path.rLineTo(-width + tRC + tLC, 0);

        if (topLeftCorner) {
            path.rQuadTo(-tLC, 0, -tLC, tLC);
        } else {
            path.rLineTo(-tLC, 0);
            path.rLineTo(0, tLC);
        }
        path.rLineTo(0, height - tLC - bLC);

        if (bottomLeftCorner) {
            path.rQuadTo(0, bLC, bLC, bLC);
        } else {
            path.rLineTo(0, +bLC);
            path.rLineTo(bLC, 0);
        }
        path.rLineTo(width - bLC - bRC, 0);

        if (bottomRightCorner) {
            path.rQuadTo(bRC, 0, bRC, -bRC);
        } else {
            path.rLineTo(bRC, 0);
            path.rLineTo(0, -bRC);
        }
        path.rLineTo(0, -height + bRC + tLC);
        // close() joins the current point back to the starting point on the right edge.
        path.close();
        return path;
    }

    public boolean isTopLeftCorner() {
        return topLeftCorner;
    }

    /**
     * Each of the eight corner and radius setters rebuilds the path from the current size and
     * invalidates the view, so the change shows on the next draw.
     */
    public void setTopLeftCorner(boolean topLeftCorner) {
        this.topLeftCorner = topLeftCorner;
        createPath();
        invalidate();
    }

    public boolean isTopRightCorner() {
        return topRightCorner;
    }

    public void setTopRightCorner(boolean topRightCorner) {
        this.topRightCorner = topRightCorner;
        createPath();
        invalidate();
    }

    public boolean isBottomLeftCorner() {
        return bottomLeftCorner;
    }

    public void setBottomLeftCorner(boolean bottomLeftCorner) {
        this.bottomLeftCorner = bottomLeftCorner;
        createPath();
        invalidate();
    }

    public boolean isBottomRightCorner() {
        return bottomRightCorner;
    }

    public void setBottomRightCorner(boolean bottomRightCorner) {
        this.bottomRightCorner = bottomRightCorner;
        createPath();
        invalidate();
    }

    public float getTopLeftCornerRadius() {
        return topLeftCornerRadius;
    }

    /**
     * After the next rebuild, a negative value reads back from the getter as 0.
     */
    public void setTopLeftCornerRadius(float topLeftCornerRadius) {
        this.topLeftCornerRadius = topLeftCornerRadius;
        createPath();
        invalidate();
    }

    public float getTopRightCornerRadius() {
        return topRightCornerRadius;
    }

    public void setTopRightCornerRadius(float topRightCornerRadius) {
        this.topRightCornerRadius = topRightCornerRadius;
        createPath();
        invalidate();
    }

    public float getBottomLeftCornerRadius() {
        return bottomLeftCornerRadius;
    }

    public void setBottomLeftCornerRadius(float bottomLeftCornerRadius) {
        this.bottomLeftCornerRadius = bottomLeftCornerRadius;
        createPath();
        invalidate();
    }

    public float getBottomRightCornerRadius() {
        return bottomRightCornerRadius;
    }

    public void setBottomRightCornerRadius(float bottomRightCornerRadius) {
        this.bottomRightCornerRadius = bottomRightCornerRadius;
        createPath();
        invalidate();
    }

    public int getCornersColor() {
        return cornersColor;
    }

    /**
     * A new Paint is created, so the anti-alias flag and the SRC_OUT mode are applied again along
     * with the new color.
     */
    public void setCornersColor(int cornersColor) {
        this.cornersColor = cornersColor;
        createPaint();
        invalidate();
    }
}
