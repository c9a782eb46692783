package com.galdeza.ichat.ui;

import android.graphics.RectF;

import com.galdeza.ichat.R;

/**
 * 按 720:400 裁剪（主题背景图），裁剪框与 ClipView2 画的一致。
 */
public class TailoringActivity720 extends TailoringActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tailoring720;
	}

	@Override
	protected RectF getFrame(int w, int h) {
		float fh = (w - ClipView2.SX - ClipView2.EX) * 400f / 720;
		return new RectF(ClipView2.SX, (h - fh) / 2, w - ClipView2.EX, (h + fh) / 2);
	}
}
