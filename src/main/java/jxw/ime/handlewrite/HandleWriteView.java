/*
 * A drawing surface that records handwriting and turns it into candidate characters. Finished
 * strokes are painted into an off-screen bitmap, and the live stroke is drawn over it. Every move
 * and lift sample is appended to points as an x,y pair. Each pen lift starts a 1000 ms timer, and
 * the next pen down cancels it. When the timer fires with the pen up, points go to
 * HandleWriteDecoder and the de-duplicated characters reach the callback.
 */
package jxw.ime.handlewrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HandleWriteView extends View {

	private static final int LINE_COLOR = 0xFF000000;
	public static final float paintWidth = 9.5f;
	private float mX, mY;
	private Path mLinePath;
	private Canvas cacheCanvas;
	private Bitmap cacheBitmap;
	private BlurMaskFilter mBlur;
	private static final String TAG = "HandleWriteView";

	private boolean isResult;
	private HandleWriteGetStrCallBack callBack;
	private int[] pointArray;
	private Context m_context;

	public void setHandleWriteGetStrCallBack(HandleWriteGetStrCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Each size change makes a new bitmap, so earlier ink is dropped. cacheCanvas is null
		// until this runs, and touch handling and clear() use it.
		cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
	}

	public HandleWriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HandleWriteView(Context context, int width, int inputviewheight) {
		super(context);
		viewWidth = width;
		viewHeight = inputviewheight;
		initView(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 将前面已经画过的东西缓存在bitmap中和现在需要画的东西重叠显示。实现画布

		canvas.drawBitmap(cacheBitmap, 0, 0, null);
		canvas.drawPath(mLinePath, mPaint);
		super.onDraw(canvas);
	}

	private void touchDown(MotionEvent event) {
		mLinePath.reset();
		float x = event.getX();
		float y = event.getY();
		mX = x;
		mY = y;
		mLinePath.moveTo(mX, mY);
	}

	private void touchMove(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		final float previousX = mX;
		final float previousY = mY;
		// Example: from anchor (10,10), a move to (12,14) has dy 4. That adds a curve with control
		// (10,10) ending at (11,12), and (12,14) becomes the anchor. A move to (11,12) adds
		// nothing, so small steps build up until one axis reaches 3.
		final float dx = Math.abs(x - previousX);
		final float dy = Math.abs(y - previousY);

		// 两点之间的距离大于等于3时，生成贝塞尔绘制曲线
		if (dx >= 3 || dy >= 3) {
			// 终点取起点和当前点的中点
			float cX = (x + previousX) / 2;
			float cY = (y + previousY) / 2;

			// 二次贝塞尔，实现平滑曲线；previousX, previousY为操作点，cX, cY为终点
			mLinePath.quadTo(previousX, previousY, cX, cY);

			// 第二次执行时，第一次结束调用的坐标值将作为第二次调用的初始坐标值
			mX = x;
			mY = y;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		Log.e("zzj", "aciotn=" + action);
		if (action == MotionEvent.ACTION_DOWN) {
			m_bMouseIsDown = true;
			// Cancelling the pending recognition lets a stroke begun within 1000 ms of the last
			// lift join the same input.
			m_DetectionTimer.removeTimer();
			// The first touch after a delivered result wipes the ink and calls reStart;
			// getHandleWriteList has already emptied points.
			if (isResult) {
				isResult = false;
				clear();
				if (callBack != null) {
					callBack.reStart();
				}
			}
			touchDown(event);
			invalidate();
			return true;
		} else if (action == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			// A lift at a negative coordinate is stored as the pair (-1, -1); any other lift is
			// stored truncated to int.
			if (y < 0 || x < 0) {
				points.add(Integer.valueOf(-1));
				points.add(Integer.valueOf(-1));
			} else {
				points.add(Integer.valueOf((int) x));
				points.add(Integer.valueOf((int) y));
			}
			m_bMouseIsDown = false;
			// The finished stroke is painted into the cache bitmap before the live path is reset,
			// so it stays visible.
			cacheCanvas.drawPath(mLinePath, mPaint);
			mLinePath.reset();
			m_DetectionTimer.startTimer(event);
			invalidate();
			return true;
		} else if (m_bMouseIsDown && action == MotionEvent.ACTION_MOVE) {
			

			// The batched historical samples are recorded first, then the event's own current
			// coordinate.
			int N = event.getHistorySize();

			for (int i = 0; i < N; i++) {
				float x = event.getHistoricalX(i);
				float y = event.getHistoricalY(i);
				points.add(Integer.valueOf((int) x));
				points.add(Integer.valueOf((int) y));
			}
			points.add(Integer.valueOf((int) event.getX()));
			points.add(Integer.valueOf((int) event.getY()));

			touchMove(event);
			invalidate();

			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 清除画的内容
	 */
	public void clear() {
		Paint paint = new Paint();
		// CLEAR mode erases every pixel of the cache to transparent; points is left as it is.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		cacheCanvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		mLinePath.reset();
		invalidate();
	}

	private void initView(Context context) {
		m_context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		m_path = new Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(LINE_COLOR);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(paintWidth);

		mBlur = new BlurMaskFilter(paintWidth, BlurMaskFilter.Blur.INNER);
		mPaint.setMaskFilter(mBlur);
		isResult = false;
		mLinePath = new Path();
		m_DetectionTimer = new DetectionTimer(this);
	}

	private ArrayList<Integer> points = new ArrayList<Integer>();
	public List<String> candidateList = null;
	private DetectionTimer m_DetectionTimer;
	private boolean m_bMouseIsDown = false;
	private Path m_path = null;
	private Paint mPaint = null;
	private int viewWidth;
	private int viewHeight;

	/**
	 * Posts itself as the Runnable. It is created in initView, so it runs on the looper of the
	 * thread that built the view.
	 */
	class DetectionTimer extends Handler implements Runnable {
		public static final int DETECTION_TIMEOUT = 1000;
		HandleWriteView mHandleWriteView = null;
		MotionEvent event = null;

		public DetectionTimer(HandleWriteView handleView) {
			mHandleWriteView = handleView;
		}

		public void startTimer(MotionEvent e) {
			long uptimeMillis = SystemClock.uptimeMillis();
			postAtTime(this, uptimeMillis + DETECTION_TIMEOUT);
			event = e;
		}

		public boolean removeTimer() {
			removeCallbacks(this);
			return true;
		}

		@Override
		public void run() {
			if (m_bMouseIsDown == false) {
				// points only gets whole pairs, so its size is even and j+1 stays in range.
				pointArray = new int[points.size()];
				for (int j = 0; j < points.size(); j += 2) {
					pointArray[j] = points.get(j).intValue();
					pointArray[j + 1] = points.get(j + 1).intValue();
				}
				candidateList = getHandleWriteList();
				// Without a callback, candidateList still changes but isResult stays false, so the
				// next touch keeps the ink.
				if (callBack != null) {
					isResult = true;
					callBack.getStrCallBack(candidateList);
				}
			}
		}

	}

	/**
	 * Runs a full native cycle on each call: init from the asset, set sentence-line mode,
	 * recognize pointArray, then free. points is replaced by an empty list on both branches.
	 * Returns null when init or setParam reports false or recognize returns null.
	 */
	public List<String> getHandleWriteList() {

		char[] result = null;
		boolean init = HandleWriteDecoder.init(m_context);
		if (init) {
			init = HandleWriteDecoder.setParam(
					HandleWriteDecoder.iHCR_PARAM_RECOGMODE,
					HandleWriteDecoder.iHCR_RECOGNITION_SENT_LINE);
			result = HandleWriteDecoder.recognize(pointArray);
		}
		if (!init || result == null) {
			points = new ArrayList<Integer>();
		} else {
			// A trailing '\0' closes the last part. The text is split at each '\0', and each
			// character of each part is added once, in first-seen order. Example: a, b, '\0', b, c
			// gives parts "ab" and "bc" and the list [a, b, c].
			char[] r = new char[result.length + 1];
			for (int i = 0; i < result.length; i++) {
				r[i] = result[i];
			}
			r[result.length] = '\0';
			int m = 0;
			points = new ArrayList<Integer>();
			ArrayList<String> list = new ArrayList<String>();
			String tmp = String.valueOf(r);
			for (int i = 0; i < r.length; i++) {
				if (r[i] == '\0') {
					String part = tmp.substring(m, i);
					System.out.println("String.valueOf(w).substring(m, i)="
							+ part);
					for (int j = 0; j < part.length(); j++) {
						String sub = part.substring(j, j + 1);
						if (!list.contains(sub)) {
							list.add(sub);
						}
					}

					m = i + 1;
				}
			}

			HandleWriteDecoder.free();
			return list;
		}
		HandleWriteDecoder.free();
		return null;

	}

	/**
	 * Returns the stored list itself, which is null before the first recognition and after a
	 * failed one.
	 */
	public List<String> getHandWriteStrList() {
		return candidateList;
	}
	
	/**
	 * candidateList is null until the first recognition, and i must be below its size.
	 */
	public String getHandleWriteChoice(int i) {	
		for(int k=0;k<candidateList.size();k++){
			Log.d("xyl", "candidateList["+ k +"] = "+ candidateList.get(k));
		}			
		return candidateList.get(i);
	}
	
	/**
	 * Throws NullPointerException while candidateList is null.
	 */
	public int getHandleWriteListSize() {		
		return candidateList.size();	
	}
}
