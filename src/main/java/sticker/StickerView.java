/*
 * Draws one bitmap sticker through an affine matrix and edits it by touch. placeBitmap sets the
 * first placement once the view has both a bitmap and a size, and leaves the matrix alone after
 * that until setBitmap resets placed. On ACTION_DOWN, onTouchEvent picks a mode from the handle
 * positions that corners() maps through the current matrix. ACTION_MOVE then either translates the
 * matrix or rebuilds it from startMatrix with scale and rotation about the bitmap's centre.
 * Listeners hear of delete taps and of the sticker being touched.
 */
package sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap sticker drawn through a matrix over the whole frame container. In edit mode it shows
 * a border, a delete handle (top-left) and a scale/rotate handle (bottom-right). Touches outside
 * the bitmap and its handles are not consumed, so they reach the views beneath.
 */
public class StickerView extends View {

    /**
     * Callbacks to the host; each call site checks for a null listener first.
     */
    public interface StickerListener {
        void onDeleteClick();

        void onTop(StickerView stickerView);

        void onEdit(StickerView stickerView);
    }

    /**
     * The gesture is chosen on ACTION_DOWN and held until up or cancel.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE = 2;

    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a scale gesture starts; each move recomputes from it, so scale
     * and rotation do not compound from event to event.
     */
    private final Matrix startMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius of the handles; their touch reach is 1.5 times this.
     */
    private final float handleRadius;

    private Bitmap bitmap;
    /**
     * True once the first fit is applied, so onSizeChanged and onDraw do not undo the user's
     * moves.
     */
    private boolean placed;
    private boolean inEdit;
    private StickerListener listener;

    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float centerX;
    private float centerY;
    /**
     * Finger distance and angle from the centre at the start of the gesture; each move is measured
     * against these.
     */
    private float startDistance;
    private float startAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // At density 2, the handles have a 24 px radius and a touch reach of 36 px.
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFF29B6F6);
        deletePaint.setColor(0xFFE53935);
        scalePaint.setColor(0xFF29B6F6);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(2 * density);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setImageResource(int drawableId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), drawableId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Resetting placed lets the new bitmap get its own first fit.
        placed = false;
        placeBitmap();
        invalidate();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only if no placement has been made yet.
        placeBitmap();
    }

    // Centres the bitmap, scaled to about half the smaller side, once the view has a size.
    private void placeBitmap() {
        if (placed || bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw <= 0 || bh <= 0) {
            return;
        }
        // For a 1080x1920 view and a 400x200 bitmap, the scale is 1080/2/400 = 1.35, giving a
        // 540x270 image offset by (270, 825).
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(bw, bh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bw * scale) / 2f, (getHeight() - bh * scale) / 2f);
        placed = true;
    }

    // Corners of the transformed bitmap: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        // Recomputed on each call, so the handles always follow the latest matrix; the caller must
        // make sure bitmap is not null.
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Applies the first placement if the bitmap arrived before the view had a size.
        placeBitmap();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] pts = corners();
        Path border = new Path();
        border.moveTo(pts[0], pts[1]);
        border.lineTo(pts[2], pts[3]);
        border.lineTo(pts[4], pts[5]);
        border.lineTo(pts[6], pts[7]);
        border.close();
        // The border is built from the mapped corners, so it follows a rotated outline.
        canvas.drawPath(border, borderPaint);

        // Delete handle: a filled circle with an X.
        canvas.drawCircle(pts[0], pts[1], handleRadius, deletePaint);
        float d = handleRadius * 0.45f;
        canvas.drawLine(pts[0] - d, pts[1] - d, pts[0] + d, pts[1] + d, crossPaint);
        canvas.drawLine(pts[0] - d, pts[1] + d, pts[0] + d, pts[1] - d, crossPaint);

        // Scale/rotate handle.
        canvas.drawCircle(pts[4], pts[5], handleRadius, scalePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] pts = corners();
                // Delete is tested before scale, so where the two handles overlap on a tiny
                // sticker, delete wins.
                if (inEdit && isNear(x, y, pts[0], pts[1])) {
                    mode = MODE_NONE;
                    if (listener != null) {
                        // Only notifies; removing the view is left to the host.
                        listener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && isNear(x, y, pts[4], pts[5])) {
                    // Scale and rotate about the bitmap centre.
                    float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    // The bitmap's centre in view coordinates becomes the pivot for scaling and
                    // rotating.
                    matrix.mapPoints(center);
                    centerX = center[0];
                    centerY = center[1];
                    startDistance = distance(x, y);
                    startAngle = angle(x, y);
                    startMatrix.set(matrix);
                    mode = MODE_SCALE;
                    return true;
                }
                if (isInsideBitmap(x, y)) {
                    // Touching the body raises the sticker within its parent and reports it as
                    // both top and edited.
                    bringToFront();
                    if (listener != null) {
                        listener.onTop(this);
                        listener.onEdit(this);
                    }
                    lastX = x;
                    lastY = y;
                    mode = MODE_DRAG;
                    return true;
                }
                mode = MODE_NONE;
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Translates by the step since the previous event.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_SCALE) {
                    float dist = distance(x, y);
                    // Keeps the sticker from shrinking below its handles.
                    if (startDistance > 0 && dist > handleRadius) {
                        // Starting 100 px from the centre and moving to 150 px gives a scale of
                        // 1.5 over the start matrix.
                        float scale = dist / startDistance;
                        matrix.set(startMatrix);
                        matrix.postScale(scale, scale, centerX, centerY);
                        // The rotation is the change in finger angle; with y growing downward,
                        // going from 0 to 30 degrees turns the sticker 30 degrees clockwise.
                        matrix.postRotate(angle(x, y) - startAngle, centerX, centerY);
                        invalidate();
                    }
                }
                // Returning false while idle lets the event pass to the views below.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mode != MODE_NONE;
                mode = MODE_NONE;
                return handled;
            default:
                // Other actions, such as extra pointers, are claimed only in the middle of a
                // gesture.
                return mode != MODE_NONE;
        }
    }

    private boolean isNear(float x, float y, float px, float py) {
        float dx = x - px;
        float dy = y - py;
        float reach = handleRadius * 1.5f;
        // Comparing squared distances avoids a square root.
        return dx * dx + dy * dy <= reach * reach;
    }

    // Maps the point back into bitmap coordinates and checks its bounds.
    private boolean isInsideBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A singular matrix cannot be inverted, and the touch then counts as outside.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Mapping back through the inverse makes the hit test exact for rotated stickers, not just
        // for their axis-aligned bounds.
        return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
