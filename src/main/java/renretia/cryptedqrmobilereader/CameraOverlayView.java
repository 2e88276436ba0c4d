/*
 * Draws a viewfinder overlay on top of a camera preview: either a grid of evenly spaced lines
 * inside an inset border rectangle, or a single cross through the centre. Callers change state
 * through drawFocus, which stores a focus code and invalidates, and through drawCameraFrame, which
 * only invalidates. onDraw then reads that state to pick the stroke colour: 1 is green, 2 is red
 * and anything else is white. setOverlayType only stores the type, so the change shows on the next
 * redraw.
 */
package renretia.cryptedqrmobilereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CameraOverlayView extends View
{

	private static final int focusNormal = Color.argb(0xff, 0xff, 0xff, 0xff);
	private static final int focusFail = Color.argb(0xff, 0xff, 0x00, 0x00);
	private static final int focusSuccess = Color.argb(0xff, 0x00, 0xff, 0x00);

	private Paint paint;

	public static int TYPE_GRID = 0;
	public static int TYPE_CROSS = 1;
	
	
	private int mType;
	private int mOverlayType;


	public CameraOverlayView(Context context)
	{
		super(context);
		init();

	}

	public CameraOverlayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CameraOverlayView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	void init()
	{
		paint = new Paint();
		mOverlayType = TYPE_GRID;
	}
	
	public void setOverlayType(int nType)
	{
		mOverlayType = nType;
	}
	

	@Override
	public void onDraw(Canvas canvas)
	{
		if(canvas != null)
		{
			int width = this.getWidth();
			int height = this.getHeight();
			int nShortSide = width < height ? width  : height;
			
			// Integer division happens before the float conversion, so an odd width of 1081 gives
			// 540.0.
			float centerX = width / 2;
			float centerY = height / 2;
		
		
			if(mType == 1){
				paint.setColor(focusSuccess);
			}
			else if(mType == 2){
				paint.setColor(focusFail);
			}
			else {
				paint.setColor(focusNormal);
			}
		
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);

			
			if(mOverlayType == TYPE_GRID)
			{
				float offset = nShortSide * 0.25f;
				float rectOffset = nShortSide * 0.05f;
			
				// Starts from the most negative whole step that stays at or above the top. For a
				// 1080x1920 view the offset is 270 and nStep is -3. endY 150 is skipped because it
				// lies within 178.2 of the top edge, and lines are drawn at 420, 690, 960, 1230
				// and 1500. 1770 is skipped near the bottom, and 2040 ends the loop.
				int nStep = ((int)( centerY / offset)) * -1;
				
				
				while(true)
				{
					float endY = centerY + (offset * nStep);
					
					if(endY < height)
					{
						// Lines closer than two thirds of a step to either edge are dropped, so
						// none crowds the border rectangle.
						if(endY > 0 && Math.abs( 0 - endY) > offset * 0.66f && Math.abs(height - endY)  >  (offset * 0.66f))
							canvas.drawLine(0 + rectOffset / 2, endY, width - rectOffset / 2, endY, paint);
				
					}
					else
					{
						break;
					}
					
					
					++nStep;
				}
				
				
				 nStep = ((int)( centerX / offset)) * -1;
				
				while(true)
				{
					float endX = centerX + (offset * nStep);
					
					if(endX < width)
					{
						if(endX > 0 && Math.abs( 0 - endX) > (offset * 0.66f) && Math.abs(width - endX)  >  (offset * 0.66f))
							canvas.drawLine(endX, 0 + rectOffset / 2, endX, height - rectOffset / 2, paint);
					}
					else
					{
						break;
					}
					
					
					++nStep;
				}
				
				// The rectangle is inset by rectOffset/2 on each side, the same margin at which
				// the grid lines stop; for a width of 1080, rectOffset is 54 and the left edge
				// lands at 27.
				RectF rect = myRect(centerX, centerY, width - rectOffset, height - rectOffset);
				
				canvas.drawRect(rect,paint);
				
			}
			else {
				canvas.drawLine(0,height / 2, width, height / 2, paint);
				canvas.drawLine(width / 2, 0, width / 2, height, paint);
			}

		}
	}

	
	

	public void drawCameraFrame()
	{
		this.invalidate();
	}

	public void drawFocus(int nType)
	{
		mType = nType;
		this.invalidate();
	}
	
	private RectF  myRect(float nCenterX, float nCenterY, float nWidth, float nHeight)
	{
		return new RectF(nCenterX - nWidth / 2, nCenterY - nHeight / 2, nWidth / 2 + nCenterX, nHeight / 2 + nCenterY);
	}
	
}
