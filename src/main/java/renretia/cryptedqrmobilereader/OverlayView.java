/*
 * A drawing layer that paints an optional bitmap stretched over the whole view, with red outlines
 * for one rectangle and for an array of rectangles on top. DrawResult, drawRectangle and
 * drawRectangles store their data and use postInvalidate, so they may be called from a worker
 * thread. onDraw then paints whatever was set last.
 */
package renretia.cryptedqrmobilereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class OverlayView extends View {
	private Rect boundingRectangle = null;
	private Rect[] boundingRectangles =null;
	private UpdateDoneCallback updateDoneCb = null;
	private Bitmap targetBMP = null;
	private Rect bitmapSize = null;

	public OverlayView(Context c, AttributeSet attr) {
		super(c, attr);
	}

	public void DrawResult(Bitmap bmp) {
		// Only the first bitmap's size is recorded; later bitmaps of other sizes leave it
		// unchanged.
		if (bitmapSize == null)
			bitmapSize = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		this.targetBMP = bmp;
		postInvalidate();
	}

	public void drawRectangle(Rect boundingRect) {
		this.boundingRectangle = boundingRect;
				// Clearing the will-not-draw flag makes the view run onDraw, so the outline
				// appears.
				setWillNotDraw(false);
		postInvalidate();
	}

	public void drawRectangles(Rect[] boundingRects) {
		this.boundingRectangles = boundingRects;
		setWillNotDraw(false);
		postInvalidate();
	}


	public void setUpdateDoneCallback(UpdateDoneCallback cb) {
		updateDoneCb = cb;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.targetBMP != null) {
			// A null source rect draws the whole bitmap scaled into the view bounds; the
			// rectangles below are drawn as given, in view coordinates.
			Rect canvasSize = new Rect(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(this.targetBMP, null, canvasSize, null);
		}

		if (boundingRectangle != null) {
			Paint myPaint = new Paint();
			myPaint.setColor(Color.RED);
			myPaint.setStrokeWidth(2);
			myPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(boundingRectangle, myPaint);
		}

		if (boundingRectangles != null){
			for (Rect boundingRect : boundingRectangles){
				Paint myPaint = new Paint();
				myPaint.setColor(Color.RED);
				myPaint.setStrokeWidth(2);
				myPaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(boundingRect, myPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface UpdateDoneCallback {
		void onUpdateDone();
	}
}
