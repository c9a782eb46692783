/*
 * Draws the same kind of crop overlay as ClipView, but the clear band keeps a 720:400
 * width-to-height ratio. Its width is the view width less SX and EX, and its height is derived
 * from that. A translucent mask covers the rest of the view, and a white rectangle outlines the
 * band. Nothing is stored between draws.
 */
package com.galdeza.ichat.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView2 extends View {

    // 左右边距5像素宽,
    public static final int SX = 5;
    public static final int EX = 5;

    public ClipView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClipView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView2(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = getWidth();
        int y = getHeight();

        // 绘制四周的阴影
        Paint paint = new Paint();
        // Band height is (x-SX-EX)*400/720, multiplied before dividing so integer division loses
        // less. For a 720×1280 view: 710*400/720 = 394, top = (1280-394)/2 = 443, bottom =
        // (394+1280)/2 = 837.
        paint.setColor(0xaa000000);
        // 阴影上
        canvas.drawRect(0, 0, x, (y-((x-SX-EX)*400/720))/2, paint);
        // 阴影左
        canvas.drawRect(0, (y-((x-SX-EX)*400/720))/2, SX, ((x-SX-EX)*400/720+y)/2, paint);
        // 阴影右
        canvas.drawRect(x - EX, (y-((x-SX-EX)*400/720))/2, x, ((x-SX-EX)*400/720+y)/2, paint);
        // 阴影下
        canvas.drawRect(0, ((x-SX-EX)*400/720+y) / 2, x, y, paint);

        // 绘制边框
        Paint line = new Paint();
        line.setColor(0xffffffff);
        // 上边框
        canvas.drawLine(SX, (y-((x-SX-EX)*400/720)) / 2, x - EX, (y-((x-SX-EX)*400/720)) / 2, line);
        // 左边框
        canvas.drawLine(SX, (y - ((x-SX-EX)*400/720)) / 2, SX, ((x-SX-EX)*400/720 + y) / 2, line);
        // 下边框
        canvas.drawLine(SX, ((x-SX-EX)*400/720 + y) / 2, x - EX, ((x-SX-EX)*400/720 + y) / 2, line);
        // 右边框
        canvas.drawLine(x - EX, (y - ((x-SX-EX)*400/720)) / 2, x - EX, ((x-SX-EX)*400/720 + y) / 2, line);
    }
}
