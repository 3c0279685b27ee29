/*
 * Turns touches on a 3x3 grid into an ordered list of cells and, when the finger lifts, decides in
 * onPatternDone whether the drawing checks the current pattern, starts or confirms a new one, or
 * unlocks a space. onTouchEvent builds the list, onDraw paints it, and the outcome leaves through
 * the two handlers and the hint view. All three must be set before the first touch because they
 * are used without null checks. A rejected drawing stays on screen until the owner calls
 * clearPattern or a new touch starts.
 */
package com.synora.security.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.synora.security.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern drawn by touch. In initial mode (or after the current pattern with security option
 * "1") a drawing sets a new pattern for its space; otherwise it unlocks. Results go to the complete
 * handler (what = space, obj = the new pattern "x1,x2,...@y1,y2,..." or null for an unlock); a
 * rejected drawing sets the hint and sends an empty message to the pattern handler, which clears
 * the drawing later with clearPattern().
 */
public class LockPatternView extends View {

    /**
     * The drawing in touch order. List.equals compares it order by order, so the same cells drawn
     * in another order never match a stored pattern.
     */
    private final List<PatternCell> cells = new ArrayList<PatternCell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Vibrator vibrator;
    private Handler patternHandler;
    private Handler completeHandler;
    private TextView hintView;
    private boolean patternVisible;
    /**
     * The space whose pattern is set. It becomes the what of the completion message. The value 3
     * makes secondPassword the current pattern and password the other one; any other value swaps
     * them.
     */
    private int mode;
    private boolean vibrate;
    private List<PatternCell> password;
    private List<PatternCell> secondPassword;
    private String securityOption;
    /** The current pattern was drawn right (security option "1"). */
    private boolean verified;
    /** The first of the two drawings of a new pattern. */
    private List<PatternCell> firstDrawing;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        paint.setStrokeWidth(8);
    }

    public void setPatternHandler(Handler handler) {
        patternHandler = handler;
    }

    public void setCompleteHandler(Handler handler) {
        completeHandler = handler;
    }

    public void setHintView(TextView view) {
        hintView = view;
    }

    public void setPatternVisible(boolean visible) {
        patternVisible = visible;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setPassword(List<PatternCell> password) {
        this.password = password;
    }

    public void setSecondPassword(List<PatternCell> secondPassword) {
        this.secondPassword = secondPassword;
    }

    public void setSecurityOption(String option) {
        securityOption = option;
    }

    /** Clears the drawing and the hint. */
    public void clearPattern() {
        cells.clear();
        hintView.setText("");
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Drops any message still queued on the pattern handler, such as the one an earlier
            // rejection sent, so it cannot act on the drawing that starts now.
            patternHandler.removeCallbacksAndMessages(null);
            cells.clear();
            // fall through: the first touch may reach a cell
        case MotionEvent.ACTION_MOVE:
            // A cell is hit only within a third of the smaller cell side from its centre, twice
            // the radius onDraw paints. Example: in a 300x300 view cw is 100, and a touch at (160,
            // 40) maps to x 1, y 0. It lies about 14 from the centre (150, 50) and is added, while
            // (190, 50) is 40 away and is skipped. The x < 3 and y < 3 test drops touches on or
            // past the right and bottom edges.
            float cw = getWidth() / 3f, ch = getHeight() / 3f;
            int x = (int) (event.getX() / cw), y = (int) (event.getY() / ch);
            PatternCell cell = new PatternCell(x, y);
            if (x < 3 && y < 3 && !cells.contains(cell) && Math.hypot(event.getX() - (x + .5f) * cw,
                    event.getY() - (y + .5f) * ch) < Math.min(cw, ch) / 3) {
                cells.add(cell);
                if (vibrate) {
                    vibrator.vibrate(30);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // A tap that reached no cell ends without a result.
            if (!cells.isEmpty()) {
                onPatternDone();
            }
            break;
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of the same gesture coming to this view.
        return true;
    }

    private void onPatternDone() {
        // With option "1", the current pattern of the space must be drawn once before a new one is
        // accepted. After a match, later drawings take the new-pattern branch below.
        if ("1".equals(securityOption) && !verified) {
            if (cells.equals(mode == 3 ? secondPassword : password)) {
                verified = true;
                hintView.setText(R.string.lock_hint_new);
            } else {
                reject(R.string.lock_hint_wrong);
            }
        } else if (patternVisible || verified) {
            // A new pattern needs two equal drawings. The first must have at least 4 cells and
            // differ from the other space's pattern. It is copied because cells is cleared on the
            // next touch.
            if (firstDrawing == null) {
                if (cells.size() < 4) {
                    reject(R.string.lock_hint_short);
                } else if (cells.equals(mode == 3 ? password : secondPassword)) {
                    reject(R.string.lock_hint_same);
                } else {
                    firstDrawing = new ArrayList<PatternCell>(cells);
                    hintView.setText(R.string.lock_hint_confirm);
                }
            } else if (cells.equals(firstDrawing)) {
                completeHandler.obtainMessage(mode, encode()).sendToTarget();
            } else {
                // A mismatch drops the first drawing, so the next one starts the pair again.
                firstDrawing = null;
                reject(R.string.lock_hint_differ);
            }
        } else if (cells.equals(password)) {
            completeHandler.sendEmptyMessage(2);
        } else if (cells.equals(secondPassword)) {
            completeHandler.sendEmptyMessage(3);
        } else {
            reject(R.string.lock_hint_wrong);
        }
    }

    private void reject(int hintId) {
        hintView.setText(hintId);
        // Only signals the rejection; the drawing stays until clearPattern runs.
        patternHandler.sendEmptyMessage(0);
    }

    /**
     * Example: cells (0,0), (1,0), (2,1) give "0,1,2@0,0,1". It is only called with a confirmed
     * drawing of at least 4 cells, so neither half is empty.
     */
    private String encode() {
        StringBuilder xs = new StringBuilder(), ys = new StringBuilder();
        for (PatternCell c : cells) {
            if (xs.length() > 0) {
                xs.append(',');
                ys.append(',');
            }
            xs.append(c.x);
            ys.append(c.y);
        }
        return xs + "@" + ys;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grid dot i sits at column i % 3 and row i / 3, with a sixth of the smaller cell side as
        // its radius.
        float cw = getWidth() / 3f, ch = getHeight() / 3f, r = Math.min(cw, ch) / 6;
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle((i % 3 + .5f) * cw, (i / 3 + .5f) * ch, r, paint);
        }
        // Drawn cells are painted over the grey dots in green. Each is joined by a line to the one
        // before, using the stroke width set in the constructor.
        paint.setColor(Color.GREEN);
        for (int i = 0; i < cells.size(); i++) {
            PatternCell c = cells.get(i);
            canvas.drawCircle((c.x + .5f) * cw, (c.y + .5f) * ch, r, paint);
            if (i > 0) {
                PatternCell p = cells.get(i - 1);
                canvas.drawLine((p.x + .5f) * cw, (p.y + .5f) * ch, (c.x + .5f) * cw, (c.y + .5f) * ch, paint);
            }
        }
    }
}
