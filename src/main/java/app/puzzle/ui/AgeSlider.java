package app.puzzle.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import app.core.GameAssets;
import app.core.Paints;

/**
 * Age Slider Bar View
 * 
 * AgeSlider class extends View. The slider is drawn as a track, a bubble
 * showing the selected age and a thumb that can be dragged horizontally.
 * Moving the thumb selects an age between the minimum and maximum age.
 */
public class AgeSlider extends View {

	private String ageText = "25";
	private AgeChangeListener ageListener;
	private boolean dragging = false;
	private int selectedAge = 0;
	private Rect textBounds = new Rect();
	private int minAge;
	private int maxAge;

	private int textX;
	private float lastTouchX;
	private int offsetX;
	private int fieldTop;
	private int trackTop;
	private int markerX;
	private int textY;
	private int fieldBottom;
	private Paint textPaint;
	private Rect touchArea;
	private final int maxOffset;

	/**
	 * This method returns the height of slider field
	 * 
	 * @return fieldBottom the height of slider field
	 */
	public int getFieldHeight() {
		return fieldBottom;
	}
	
	/**
	 * This method returns the width of slider
	 * 
	 * @return GameAssets.sliderBackground.getWidth() the width of slider
	 */
	public int getFieldWidth() {
		return GameAssets.sliderBackground.getWidth();
	}

	/**
	 * This method returns the selected age
	 * 
	 * @return the selected age in number format
	 */
	public int getSelectedAge() {
		return selectedAge;
	}

	/**
	 * This method computes the selected age from the thumb offset and sets new text on slider.
	 */
	private void updateAge() {
		// Splits the range 0..maxOffset into (maxAge - minAge) equal bands, one per age starting
		// at minAge. The band that starts at maxOffset belongs to maxAge, so the far right end
		// still selects it. Example: maxOffset 200 and ages 18 to 28 give 20 px bands, so offset
		// 45 selects 20.
		float travel = maxOffset;
		
		float min = 0;
		float max = travel / (maxAge - minAge);

		int age = minAge;
		while (age <= maxAge) {
			if (offsetX >= min && offsetX < max) {
				// The listener fires only when the age really changes, not on every move inside
				// the same band.
				if (selectedAge != age) {
					selectedAge = age;
					if (ageListener != null) {
						ageListener.onAgeChanged(age);
					}
				}
				break;
			}

			min += travel / (maxAge - minAge);
			max += travel / (maxAge - minAge);
			age++;
		}

		ageText = String.valueOf(selectedAge);

		textPaint.getTextBounds(ageText, 0, ageText.length(), textBounds);

		int bubbleWidth = GameAssets.ageBubble.getWidth();
		int textWidth = textBounds.width();

		// Centres the age text horizontally inside the bubble, whose left edge is markerX.
		textX = (bubbleWidth - textWidth) / 2 + markerX;

	}

	public AgeSlider(Context context, int minAge, int maxAge) {
		super(context);

		this.minAge = minAge;
		this.maxAge = maxAge;

		offsetX = 0;

		// The field starts below the bubble, which is drawn at y 0, leaving a gap of 10% of the
		// bubble height.
		fieldTop = (int) (GameAssets.ageBubble.getHeight() * 1.1f);
		// Centres the track vertically on the thumb.
		trackTop = fieldTop + (GameAssets.slider.getHeight() - GameAssets.sliderBackground.getHeight()) / 2;
		// Centres the bubble horizontally over the thumb at offset 0.
		markerX = (GameAssets.slider.getWidth() - GameAssets.ageBubble.getWidth()) / 2;
		fieldBottom = fieldTop + GameAssets.slider.getHeight();

		int size = (int) (GameAssets.ageBubble.getHeight() * 0.6f);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(size);
		textPaint.setColor(Color.parseColor("#712900"));
		textPaint.setTypeface(GameAssets.font);

		textY = size + (int) (GameAssets.ageBubble.getHeight() * 0.04f);

		maxOffset = GameAssets.sliderBackground.getWidth() - GameAssets.slider.getWidth();

		// Sets ageText and the text position before the first draw.
		updateAge();

		touchArea = new Rect(offsetX, fieldTop, offsetX + GameAssets.slider.getWidth(), fieldTop + GameAssets.slider.getHeight());

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float eventX = event.getX();
				float eventY = event.getY();
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// A drag only starts when the press lands on the thumb.
						if (touchArea.contains((int) eventX, (int) eventY)) {
							dragging = true;
							lastTouchX = eventX;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (!dragging) {
							break;
						}
						// The thumb, its touch area and the bubble all move by the same clamped
						// delta, so they stay aligned and the offset stays within 0..maxOffset.
						int deltaX = (int) (eventX - lastTouchX);
						int newOffsetX = offsetX + deltaX;
						if (newOffsetX < 0) {
							deltaX = -offsetX;
							newOffsetX = 0;
						}
						if (newOffsetX > maxOffset) {
							newOffsetX = maxOffset;
							deltaX = newOffsetX - offsetX;
						}
						offsetX = newOffsetX;
						touchArea.offset(deltaX, 0);
						markerX += deltaX;
						updateAge();
						invalidate();
						// Stores the finger position even when the move was clamped, so reversing
						// direction moves the thumb at once.
						lastTouchX = eventX;

						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						dragging = false;
						break;
				}

				// Consuming every event keeps the move events coming after the press.
				return true;
			}
		});
	}

	/**
	 * This method draws the parts of the slider: track, bubble, thumb and age text.
	 * 
	 * @param canvas the canvas, on which slider will be drawn
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// draw slider
		canvas.drawBitmap(GameAssets.sliderBackground, 0, trackTop, Paints.bitmapPaint);

		// draw movable part
		canvas.drawBitmap(GameAssets.ageBubble, markerX, 0, Paints.bitmapPaint);

		canvas.drawBitmap(GameAssets.slider, offsetX, fieldTop, Paints.bitmapPaint);

		// draw text
		canvas.drawText(ageText, textX, textY, textPaint);

		super.onDraw(canvas);
	}

	
	public void setAgeChangeListener(AgeChangeListener ageListener) {
		this.ageListener = ageListener;
	}

	public static interface AgeChangeListener {
		public void onAgeChanged(int age);
	}
}
