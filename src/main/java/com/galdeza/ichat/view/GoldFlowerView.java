/*
 * Animates 100 falling, scaled and faded copies of one gift bitmap. A background thread posts
 * message 1 to the handler about every 3 ms, and each message invalidates the view. Each onDraw
 * then moves every released flower down by its fall speed and redraws it. Flowers that pass the
 * bottom are re-randomized at the top. startFlower shows the view, restarts that loop and posts
 * message 2 after 300 ms to play a sound.
 */
package com.galdeza.ichat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.galdeza.ichat.R;
import com.galdeza.ichat.app.GlobalMediaPlayer;
import com.galdeza.ichat.util.PixelUtil;

import java.util.Random;

public class GoldFlowerView extends View {

    /**
     * One bitmap is shared by every flower; loadFlower replaces it and recly releases it.
     */
    Bitmap mFlowers = null;
    MyFlower[] flowers = new MyFlower[100];
    Matrix matrix = new Matrix();
    Paint paint=new Paint();
    float unit=0.0F;
    private int width;
    private int height;
    private Random random;
    private Thread thread;
    private Integer[] offsetY;
    private Integer[] offsetX;
    private Context context;

    /**
     * Runs on the thread that created the view: what 1 triggers a redraw, and what 2 starts the
     * falling sound through GlobalMediaPlayer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    inva();
                    break;
                case 2:
                    GlobalMediaPlayer.getPlayer().startAlways(R.raw.diaoluo_da);
                    break;
            }
        };
    };
    
    public GoldFlowerView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public GoldFlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public GoldFlowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }

	/**
	 * width, height and random must be set before addRect, because each MyFlower constructor calls
	 * init, which reads them.
	 */
	private void init() {
		setBackgroundColor(0x50000000);
		width = PixelUtil.getWidth(context);
		height = PixelUtil.getHeight(context);
		random = new Random();
		setVisibility(View.GONE);
		unit=3.0F;
		offsetX = new Integer[] { (int)(unit*2), (int)(unit*-2), (int)(unit*-1), 0, (int)(unit*1), (int)(unit*2), (int)(unit*1)};
		offsetY = new Integer[] {(int)(unit*3),(int)(unit*5),(int)(unit*5),(int)(unit*3),(int)(unit*4) };//行进的速度
		loadFlower("1");
		addRect();
	}

    /**
     * The loop ends when interrupted: sleep throws InterruptedException, which is caught here, and
     * run returns.
     */
    private void startThread() {
        thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    while (!isInterrupted()) {
                        handler.sendEmptyMessage(1);
                        Thread.sleep(3);
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        thread.start();
    }

    public void startFlower() {
        setVisibility(View.VISIBLE);
        // Interrupts any earlier loop, so only the new thread keeps posting redraws.
        stopFlower();
        startThread();
        handler.sendMessageDelayed(handler.obtainMessage(2), 300);
    }

    /**
     * Only stops the redraw loop; visibility is left unchanged.
     */
    public void stopFlower() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Type "1" picks the gold bitmap, "2" the silver one, and any other value the charm bitmap; a
     * null type throws.
     */
    public void loadFlower(String giftType) {
        Resources r = getContext().getResources();
        if(giftType.equals("1")){
             mFlowers = ((BitmapDrawable) r.getDrawable(R.drawable.ic_flower_gold)).getBitmap();
        }else if(giftType.equals("2")){
             mFlowers = ((BitmapDrawable) r.getDrawable(R.drawable.ic_flower_silver)).getBitmap();
        }else{
             mFlowers = ((BitmapDrawable) r.getDrawable(R.drawable.ic_flower_charm)).getBitmap();
        }
    }

    public void inva() {
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < flowers.length; i++) {
            MyFlower rect = flowers[i];
            int delay = rect.delay;
            // A flower with delay d stays hidden for d-1 frames, so delay 1 falls on the first
            // frame.
            if (--delay <= 0) {
                rect.y += rect.fallSpeed;
                canvas.save();
                matrix.reset();
                matrix.setScale(rect.scale, rect.scale);
                // The scale matrix also scales the position. At scale 0.4, y 500 draws at screen y
                // 200, so the bottom check below compares the scaled y.
                canvas.setMatrix(matrix);
                paint.setAlpha(rect.alpha);
                canvas.drawBitmap(mFlowers, rect.x, rect.y,paint);
                canvas.restore();
            }
            rect.delay = delay;
            // Example: with scale 0.5 and height 1920, the flower resets once y reaches 3840.
            if (rect.y * rect.scale >= height)
                rect.init();
            if (rect.x >= width||rect.x<-20)
                rect.init();
            flowers[i] = rect;
        }

    }

    public void recly() {
        if (mFlowers != null && !mFlowers.isRecycled()) {
            mFlowers.recycle();
        }
    }

    class MyFlower {
        int delay;
        int fallSpeed;
        int x, y;
        float scale;
        int alpha;

        public void init() {
            float roll = random.nextFloat();
            // x lies in [80, width-1]; width must exceed 80 or nextInt throws.
            x = random.nextInt(width-80)+80;
            y = 0;
            // roll is in [0,1), so scales end up between 0.4 and just under 1.
            if (roll >= 1.0F) {
                scale = 1.1F;
            } else if (roll <= 0.2) {
                scale = 0.4F;
            } else {
                scale = roll;
            }
            // alpha ranges from 100 to 254, and delay from 1 to 105.
            alpha=random.nextInt(155)+100;
            delay = random.nextInt(105) + 1;
            // Only indexes 0 to 3 are picked, so with unit 3 the speed is 9 or 15 pixels per
            // frame.
            fallSpeed = offsetY[random.nextInt(4)];
        }

        public MyFlower() {
            init();
        }
    }

    public void addRect() {
        for (int i = 0; i < flowers.length; i++) {
           flowers[i] = new MyFlower();
        }
    }
    

}
