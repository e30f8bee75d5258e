/*
 * Shows a vertical list of strings as a scrolling wheel with the chosen item enlarged in the
 * centre. Dragging moves scrollOffset. When the offset passes half a row, shiftForward or
 * shiftBackward rotates the list itself, so selectedIndex stays fixed while the contents move. On
 * release, a Timer fires ScrollTask every 10 ms, posting to scrollHandler on the view's thread,
 * which steps the offset 5 px back toward zero. When the offset is back at zero it stops the task
 * and reports the centred item. Items shrink and fade with distance from the centre by a clamped
 * parabola from computeScale.
 */
package app.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.DisplayUtil;

/**
 * 可上下滑動選取項目的滾輪選單
 */
public class WheelPickerView extends View {
	/**
	 * Runs on the Timer thread and only posts an empty message, so the offset changes and redraws
	 * happen on the handler's thread.
	 */
	class ScrollTask extends TimerTask {
		Handler handler;

		public ScrollTask(Handler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void run() {
			this.handler.sendMessage(this.handler.obtainMessage());
		}
	}

	public interface OnSelectListener {
		void onSelected(String selected);
	}

	private Paint textPaint; // 繪製字型的畫筆
	private int centerX; // 選單X座標中心點
	private int rowHeight; // 一列的高度
	private List<String> items; //傳入的資料
	/**
	 * Stays fixed during scrolling; rotating items brings a different string under it.
	 */
	private int selectedIndex; // 選取物件在陣列中的索引位置
	/**
	 * Set by onMeasure; until then row height and text sizes are unset, so nothing is drawn.
	 */
	private boolean measured = false; // 長寬是否已量測結束

    // 繪製顏色用
	private int textColor;
	private float maxTextSize ;
    private float minTextSize ;
    private float maxAlpha;
    private float minAlpha;
    private boolean rightToLeft = false;
    private OnSelectListener listener;

    /**
     * Drag displacement of the centre row in pixels, kept within about ±0.6 × minTextSize by the
     * list rotation in onTouchMove.
     */
    private float scrollOffset;
    private float touchStartY;
    private Timer timer;
    private ScrollTask scrollTask;
    private float textX;
    /**
     * Created in a field initializer, so it handles messages on the Looper of the thread that
     * builds the view.
     */
    Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Settling step: 12 becomes 7, then 2, then below 5 it snaps to 0.
            if (Math.abs(scrollOffset) < 5) {
                scrollOffset = 0;
                // Only the first message that reaches zero notifies; later queued messages find
                // scrollTask null.
                if(scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            }
            else
            {
                // Moves 5 px toward zero, keeping the sign: -12 becomes -7.
                scrollOffset = scrollOffset - scrollOffset
                        / Math.abs(scrollOffset) * 5f;
            }

            invalidate();

        }
    };

    /**
     * <p>描述 : 初始化</p>
     */
	public WheelPickerView(Context context) {
		super(context);
        textColor = 0x333333;
        // Placeholder sizes; onMeasure replaces both from the measured height.
        maxTextSize = DisplayUtil.dpToPx(getContext(), 24);
        minTextSize = DisplayUtil.dpToPx(getContext(), 16);
        maxAlpha = 255;
        minAlpha = 120;
		this.initPaint();
	}

	private void initPaint(){
        timer = new Timer();
        items = new ArrayList<String>();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(this.textColor);
	}

	private void onTouchDown(MotionEvent ev) {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		// The task is cancelled first so a settling animation cannot fight the new drag.
		touchStartY = ev.getY();
	}

	private void onTouchMove(MotionEvent ev) {

		// Each move applies half the finger travel, capped at minTextSize per event.
		if ((ev.getY() - touchStartY) / 2f > minTextSize) {
			scrollOffset += minTextSize;
		} else if ((ev.getY() - touchStartY) / 2f < -1 * minTextSize) {
			scrollOffset -= minTextSize;
		} else {
			scrollOffset += (ev.getY() - touchStartY) / 2f;
		}

		// With minTextSize 50, an offset of 35 passes the threshold of 30. The last item moves to
		// the front and the offset becomes 35 − 60 = −25.
		if (scrollOffset > minTextSize * 1.2f / 2f) {
			shiftBackward();
			scrollOffset -= minTextSize * 1.2f;
		} else if (scrollOffset < minTextSize * -1.2f / 2f) {
			shiftForward();
			scrollOffset += minTextSize * 1.2f;
		}

		// The next move is measured from here, so deltas are incremental.
		touchStartY = ev.getY();
		invalidate();
	}

	private void onTouchUp(MotionEvent ev) {

		// A tap with no drag ends without animation or a listener call.
		if (Math.abs(scrollOffset) < 0.0001) {
			scrollOffset = 0;
			return;
		}

		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}

		scrollTask = new ScrollTask(scrollHandler);
        // Starts at once and repeats every 10 ms until the handler cancels it at zero.
        timer.schedule(scrollTask, 0, 10);
	}

    /**
     * <p>描述 : 繪製資料</p>
     */
    private void drawItems(Canvas canvas) {
        // The centre item uses a wider divisor than its neighbours. With rowHeight 300, an offset
        // of 50 gives scale 1 − 0.25 = 0.75, size 87.5 and alpha 221.
        float scale = computeScale(rowHeight / 3f, scrollOffset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        textPaint.setTextSize(size);
        // setColor also replaces alpha, so it must precede setAlpha.
        textPaint.setColor(0xFFe1e1e1);
        textPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        int x = centerX;
        if(rightToLeft) {
            // textX is stored here and reused by drawItem, so neighbours align with the centre
            // item.
            textX = (float) (x - size * 2);
        }else{
            textX = (float) (x + size * 1.5);
        }
        // The centre moves by twice scrollOffset, while neighbours move by once.
        float y = (float) (rowHeight * 5.0 / 7.0 + scrollOffset * 2);
        // Both lines sit around rowHeight × 7.5 / 7, where the centre text lands at offset 0. For
        // rowHeight 300 and maxTextSize 100 they are at 381.4 and 271.4.
        canvas.drawLine(0f, rowHeight * 7.5f / 7f + maxTextSize * 0.6f,
                getMeasuredWidth(), rowHeight * 7.5f / 7f + maxTextSize * 0.6f, textPaint);

        canvas.drawLine(0f, rowHeight * 7.5f / 7f - maxTextSize * 0.5f,
                getMeasuredWidth(), rowHeight * 7.5f / 7f - maxTextSize * 0.5f, textPaint);

        Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
        // Centres the glyphs vertically on y, then adds y / 2, so text lands at 1.5 × y.
        float baseline = (float) (y - (metricsInt.bottom / 2.0 + metricsInt.top / 2.0) + y / 2f);
        canvas.drawText(items.get(selectedIndex), textX, baseline, textPaint);

        // Every item above the selection is drawn; items must be non-empty, since
        // get(selectedIndex) runs first.
        for (int index = 1; (selectedIndex - index) >= 0; index++) {
            drawItem(canvas, index, -1);
        }

        // Below the selection, only indices under min(size, 6) are drawn: with 10 items and
        // selectedIndex 3, rows 4 and 5.
        int altSize = items.size();
        if(items.size() >= 6)
            altSize = 6;
        for (int index = 1; (selectedIndex + index) < altSize; index++) {
            drawItem(canvas, index, 1);
        }
    }

    private void drawItem(Canvas canvas, int offset, int direction) {
        // Rows are spaced 1.5·minTextSize apart in distance. Because the baseline adds rowY/2, the
        // on-screen spacing is 1.5 times that.
        float distance = minTextSize * 1.5f * offset + scrollOffset * direction;
        // The narrower divisor fades neighbours fast. With rowHeight 300, min 50 and offset 0, the
        // first neighbour has distance = 75, so its scale is 0: it draws at min size and alpha 120.
        float scale = computeScale(rowHeight / 4f, distance);
        // Same size and alpha mapping as the centre item, driven by this row's distance.
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        textPaint.setTextSize(size);
        textPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float rowY = (float) (rowHeight * 5.0 / 7.0 + distance * direction);
        Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
        float baseline = (float) (rowY - (metricsInt.bottom / 2.0 + metricsInt.top / 2.0)) + rowY / 2f;
        // direction -1 with offset 2 and selectedIndex 3 draws item 1.
        canvas.drawText(items.get(selectedIndex + direction * offset), textX, baseline,
                textPaint);
    }

	/**
	 * Rotates the caller's own list, since setData keeps the reference: [a, b, c] becomes [b, c,
	 * a].
	 */
	private void shiftForward() {
		String shifted = items.get(0);
		items.remove(0);
		items.add(shifted);
	}

	/**
	 * [a, b, c] becomes [c, a, b]; an empty list would throw.
	 */
	private void shiftBackward() {
		String shifted = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, shifted);
	}

	private float computeScale(float divisor, float offset) {
		// Parabolic falloff: offset 50 over divisor 100 gives 0.75. Offset 120 gives −0.44, which
		// is clamped to 0.
		float scale = (float) (1.0 - Math.pow(offset / divisor, 2.0));
		if (scale < 0) {
			scale = 0;
		}
		return scale;
	}

	private void notifySelected() {
		if (listener != null) {
			// After rotations, selectedIndex holds the item now at the centre.
			listener.onSelected(items.get(selectedIndex));
		}
	}

	// 覆寫/實作 事件区

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A cancelled Timer cannot be reused, so a new one is made after a detach, and unfinished
		// settling resumes.
		if (timer == null) {
			timer = new Timer();
			if (scrollOffset != 0) {
				scrollTask = new ScrollTask(scrollHandler);
				timer.schedule(scrollTask, 0, 10);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		scrollTask = null;
		// Drops messages already posted by the Timer so none are handled after detach.
		scrollHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (measured) {
			drawItems(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A 700 px tall view gives rowHeight 300, maxTextSize 100 and minTextSize 50.
		rowHeight = (this.getMeasuredHeight() * 6) / 14;
        centerX = this.getMeasuredWidth() / 2;
        maxTextSize = rowHeight / 3f;
        minTextSize = maxTextSize / 2f;
		measured = true;
        invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                onTouchDown(event);
            }
            break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP: {
                onTouchUp(event);
            }
            break;
        }

        // Returning true for every event keeps the move and up events of a gesture coming to this
        // view.
        return true;
	}

	/**
     * <p>描述 : 設定顯示資料</p>
     *  @param lists 資料
     */
    public void setData(List<String> lists) {
        if(lists == null)
            return;
        // The list is kept by reference, not copied, and later rotated in place.
        items = lists;
        // More than 5 items centre index 3; otherwise the middle is used, e.g. 4 items give index
        // 2.
        if(lists.size() > 5) {
            selectedIndex = 3;
        }else{
            selectedIndex = items.size() / 2;
        }
        invalidate();
    }

    /**
     * <p>描述 : 註冊監聽事件</p>
     * @param listener 事件
     */
    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * <p>描述 : 設定文字顯示於中心點左側或右側</p>
     * @param direction true左側/false右側
     */
	public void setRL(boolean direction){
        rightToLeft = direction;
    }

    /**
     * <p>描述 : 設定預選資料</p>
     * @param index 項目編號
     */
	public void setSelectItem(int index)
    {
        // Used directly as an index on the next draw, so it must lie in 0..size−1; no redraw is
        // requested.
        this.selectedIndex = index;
    }

    /**
     * <p>描述 : 设定选择项目</p>
     *
     * @param selected 被選取的項目索引值
     *
     */
    public void setSelected(int selected) {
        this.selectedIndex = selected;
}

}
