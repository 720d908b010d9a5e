package app.puzzle.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.galterio.myponypuzzle.activity.MainActivity;

import app.core.GameAssets;
import app.core.LayoutHelper;
import app.core.RandomUtils;

import java.util.HashMap;
import java.util.Map;

public class FallingPonyAnimator {

	// local constants
	private final static int ANIMATION_TIME = 1500;
	/**
	 * Drops are spaced 100 ms apart (ANIMATION_TIME_EXT / 2). Dropping goes on until
	 * ANIMATION_INTERVAL_EXT (1700 ms) after start, then the callback fires.
	 */
	private final static int ANIMATION_INTERVAL = ANIMATION_TIME;	
	private final static int ANIMATION_TIME_EXT = 200;
	private final static int ANIMATION_INTERVAL_EXT = ANIMATION_INTERVAL + ANIMATION_TIME_EXT;	

	// callback
	private ClickListener callback;
	
	// animator of each pony
	private Map<BitmapView,ObjectAnimator> animators = new HashMap<BitmapView,ObjectAnimator>();
	
	private BitmapView[] ponies;
	
	// borders using for x coordinates
	private int rangeLeft;
	private int rangeRight;
	
	// minimum horizontal distance between consecutive drops
	private int minGap;
	
	private boolean running = false;
	private int startY,endY;
	
	private Handler handler;
	
	private int lastX = 0;
	private long startTime;

	/**
	 * Animates pony drop
	 * @param pony
	 */
	private void animatePony(BitmapView pony) {
		ObjectAnimator animator = animators.get(pony);
		if (animator==null) {
			animator = ObjectAnimator.ofPropertyValuesHolder(
				pony, 
				PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, endY), 
				PropertyValuesHolder.ofFloat(View.ROTATION, 0, 360)
			).setDuration(ANIMATION_TIME);
			animator.setInterpolator(new LinearInterpolator());
			animators.put(pony, animator);
		}
		animator.start();
	}
	
	/**
	 * Get random column
	 * @return x coordinate at least minGap away from the previous one
	 */
	private int pickX()
	{
		int x = RandomUtils.nextRandomInt(rangeLeft, rangeRight);
		// Keeps retrying until the new x is at least minGap away from the previous drop.
		if (Math.abs(lastX-x)<minGap)
			return pickX();
		else {
			lastX = x;
			return x;
		}
	}
	
	private void scheduleDrop(int delay)
	{
		handler.postDelayed(new Runnable(){
			public void run()
			{
				long now = System.currentTimeMillis();

				// first pony whose previous drop has finished
				BitmapView pony = null;
				for (BitmapView candidate : ponies) {
					// The tag holds the time of each pony's last drop. A pony is reused only after
					// its 1500 ms fall has ended, and the initial tag of 0 makes every pony free.
					if (now>((Long)candidate.getTag())+ANIMATION_TIME) {
						candidate.setTag(now);
						pony = candidate;
						break;
					}
				}
				// When all ponies are still falling, this tick drops nothing, but the schedule
				// goes on.
				if (pony!=null) {
					int x = pickX();
					
		        	LayoutHelper.placeView(pony, GameAssets.ponyImages[0].getWidth(), GameAssets.ponyImages[0].getHeight(), x, startY);
					
	        		pony.setTranslationY(0);
	        		pony.setVisibility(View.VISIBLE);
	        		
	        		animatePony(pony);
				}
				
				if (running) {
					// Once the time is up, running is cleared before the callback, so the callback
					// may call start again.
					if (System.currentTimeMillis()<(startTime+ANIMATION_INTERVAL_EXT)) {
						scheduleDrop(ANIMATION_TIME_EXT/2);
					} else {
						running = false;
						// The callback gets a null view.
						callback.onClick(null);
					}
				}
			}
		}, delay);
		
	}
	
	/**
	 * Creates the hidden pony views and adds them to the layout
	 * @param activity Activity used as context
	 * @param layout Layout the ponies are added to
	 * @param left Left border for x coordinates
	 * @param right Right border for x coordinates
	 */
	public void init(MainActivity activity, RelativeLayout layout, int left, int right) {

		rangeLeft = left;
		rangeRight = right;
		
		startY = -GameAssets.ponyImages[0].getHeight();
		// The fall runs from one icon height above the top to one icon height below the view.
		endY = MainActivity.viewHeight+GameAssets.ponyImages[0].getHeight();
		// Consecutive drops are at least a sixth of the range apart.
		minGap = (right-left)/6;
		
		// There are 15 ponies (1500 / 100), enough for one drop every 100 ms while each falls for
		// 1500 ms.
		int ponyCount = (int)Math.ceil(ANIMATION_TIME/100.0);
		ponies = new BitmapView[ponyCount];
		for (int p = 0; p<ponyCount; ++p) {
			
			Bitmap icon = GameAssets.ponyImages[RandomUtils.nextRandomInt(0, GameAssets.ponyImages.length-1)];

			BitmapView pony = new BitmapView(activity);
    		pony.setVisibility(View.INVISIBLE);
    		// A tag of 0 marks a pony that has never dropped, so it is free at once.
    		pony.setTag(Long.valueOf(0L));
    		pony.setImageBitmap(icon);
    		pony.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			layout.addView(pony);
			
			ponies[p] = pony;
        }
	}
	
	/**
	 * Called to schedule animation
	 */
	public void start(ClickListener onFinished)
	{
		this.callback = onFinished;
		
		if (running)
			stop();
		
		for (BitmapView pony : ponies) {
			// Keeps the falling ponies above views added to the layout after init.
			pony.bringToFront();
		}
		running = true;
		startTime = System.currentTimeMillis();
		// The handler is bound to the calling thread's looper, so start must run on a thread with
		// a looper, such as the UI thread.
		handler = new Handler();
		scheduleDrop(ANIMATION_TIME_EXT/2);
	}
	
	/**
	 * Removes scheduled drops from the queue and ends running animations
	 */
	public void stop()
	{
		running = false;
		if (handler!=null) {
			// Removes all pending drops. Ending the animators leaves each pony at the end of its
			// fall.
			handler.removeCallbacksAndMessages(null);
			for (ObjectAnimator anim : animators.values()) {
				anim.end();
			}
		}
	}
}
