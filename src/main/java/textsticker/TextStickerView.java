/*
 * Lays out multi-line text as a centred block inside a rect inset by the handle radius on every
 * side, so the delete handle drawn at the rect's top-left corner stays inside the view. Selection
 * is shared through the static EditDualFrameActivity.currentTextSticker. select() makes this view
 * current and hides the previous sticker's border, and the host's openTextEditor and
 * removeCurrentText act on whichever view that field holds. The host to call is chosen from
 * EditDualFrameActivity.frameType, and getContext() is cast to that activity.
 */
package textsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eldevan.photoframe.EditDualFrameActivity;
import com.eldevan.photoframe.EditSingleFrameActivity;

/**
 * A movable text sticker: text on an optional rounded background, with a selection border and a
 * delete handle. It is its own OnTouchListener: a touch selects it, a drag moves it, a double tap
 * opens the host's text editor and the delete handle removes it.
 */
public class TextStickerView extends View implements View.OnTouchListener {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF textRect = new RectF();
    /**
     * Space between the text and the edge of the rect.
     */
    private final float padding;
    private final float handleRadius;
    private final float corner;

    /**
     * Never null, because setText turns null into an empty string.
     */
    private String text = "";
    private int textColor = Color.WHITE;
    private int backTextColor;
    private Typeface typeface;
    /**
     * Starts true, so a newly added sticker shows its border until it is deselected.
     */
    private boolean showBorder = true;

    // Touch state.
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    /**
     * Time of the previous down; 0 means no first tap is waiting for a second.
     */
    private long lastDownTime;

    public TextStickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        padding = 12 * density;
        handleRadius = 12 * density;
        corner = 8 * density;
        // Set in sp, so the text follows the user's font scale setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFF29B6F6);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 4 * density}, 0));
        deletePaint.setColor(0xFFE53935);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(2 * density);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        // The text changes the measured size, so a layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    /** 0 means no background. */
    public void setBackTextColor(int color) {
        backTextColor = color;
        invalidate();
    }

    public int getBackTextColor() {
        return backTextColor;
    }

    public void setTypefaceN(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(typeface);
        // The typeface changes the text metrics, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public Typeface getTypeFace() {
        return typeface;
    }

    /** Hides the selection border of the given sticker. */
    public void deselect(TextStickerView view) {
        // Acts on the argument, not on this view, so callers pass in the sticker to clear.
        if (view != null) {
            view.showBorder = false;
            view.invalidate();
        }
    }

    private String[] lines() {
        // A limit of -1 keeps trailing empty strings, so "Hi\n" gives two lines and the blank line
        // still takes up height.
        return text.split("\n", -1);
    }

    private float lineHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height.
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        String[] lines = lines();
        for (String line : lines) {
            textWidth = Math.max(textWidth, textPaint.measureText(line));
        }
        float textHeight = lines.length * lineHeight();
        // Text plus padding, plus room for the delete handle around the rect.
        int w = (int) Math.ceil(textWidth + 2 * padding + 2 * handleRadius);
        // At density 2, a 200x100 px text block measures 200+48+48 = 296 by 100+48+48 = 196 px.
        int h = (int) Math.ceil(textHeight + 2 * padding + 2 * handleRadius);
        // resolveSize caps these at any exact or at-most size the parent imposes.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by handleRadius so the handle circle at the rect's top-left corner fits inside the
        // view.
        textRect.set(handleRadius, handleRadius, getWidth() - handleRadius, getHeight() - handleRadius);
        if (backTextColor != 0) {
            backPaint.setColor(backTextColor);
            canvas.drawRoundRect(textRect, corner, corner, backPaint);
        }
        float lineHeight = lineHeight();
        // Subtracting the negative ascent puts the tops of the first line one padding below the
        // rect's top.
        float baseline = textRect.top + padding - textPaint.getFontMetrics().ascent;
        for (String line : lines()) {
            // With Align.CENTER, each line is centred on the rect's horizontal middle.
            canvas.drawText(line, textRect.centerX(), baseline, textPaint);
            baseline += lineHeight;
        }
        if (showBorder) {
            canvas.drawRect(textRect, borderPaint);
            float cx = textRect.left;
            float cy = textRect.top;
            canvas.drawCircle(cx, cy, handleRadius, deletePaint);
            float d = handleRadius * 0.45f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, crossPaint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, crossPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle responds only on a selected sticker, one whose border is
                // showing.
                if (showBorder && isOnDeleteHandle(event.getX(), event.getY())) {
                    // Resets double-tap tracking so that a later tap cannot pair with this one.
                    lastDownTime = 0;
                    // The host removes the current sticker, so make sure that is this one.
                    EditDualFrameActivity.currentTextSticker = this;
                    removeOnHost();
                    return true;
                }
                select();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                long now = event.getEventTime();
                // Two downs within the system double-tap timeout open the editor, and the second
                // clears the timer so a third tap starts afresh.
                if (lastDownTime != 0 && now - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastDownTime = 0;
                    openEditorOnHost();
                } else {
                    lastDownTime = now;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates, since the view itself moves under the finger.
                setX(startX + event.getRawX() - downRawX);
                setY(startY + event.getRawY() - downRawY);
                return true;
            default:
                // Every event is consumed, so once it is touched the sticker owns the whole
                // gesture.
                return true;
        }
    }

    // Makes this the current text sticker, deselecting the previous one.
    private void select() {
        TextStickerView previous = EditDualFrameActivity.currentTextSticker;
        if (previous != null && previous != this) {
            deselect(previous);
        }
        EditDualFrameActivity.currentTextSticker = this;
        showBorder = true;
        invalidate();
    }

    private boolean isOnDeleteHandle(float x, float y) {
        // The handle's centre in view coordinates is (handleRadius, handleRadius), the top-left
        // corner of textRect.
        float dx = x - handleRadius;
        float dy = y - handleRadius;
        float reach = handleRadius * 1.5f;
        return dx * dx + dy * dy <= reach * reach;
    }

    private boolean isDualHost() {
        // Any value other than "dual", null included, routes to the single editor.
        return "dual".equals(EditDualFrameActivity.frameType);
    }

    private void openEditorOnHost() {
        // The cast holds only when the context is that activity.
        if (isDualHost()) {
            ((EditDualFrameActivity) getContext()).openTextEditor();
        } else {
            ((EditSingleFrameActivity) getContext()).openTextEditor();
        }
    }

    private void removeOnHost() {
        // Same routing as openEditorOnHost; the host removes whatever currentTextSticker holds.
        if (isDualHost()) {
            ((EditDualFrameActivity) getContext()).removeCurrentText();
        } else {
            ((EditSingleFrameActivity) getContext()).removeCurrentText();
        }
    }
}
