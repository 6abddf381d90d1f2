/*
 * Generates a four-character code, keeps it for getRandomCode and draws it into a fixed-size
 * bitmap with jittered, coloured characters and random noise lines. A tap on the image regenerates
 * both. The listener runs on each generation after it is set; the one in the constructor happens
 * before any listener exists.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Random;

/**
 * 图形验证码: 随机 4 位字母数字画成图片, 点图片换一个并通知监听。
 */
public class RandomCodeView extends LinearLayout {

	public interface OnRandomCodeChangedListener {
		void onRandomCodeChanged();
	}

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	/**
	 * Pixel size of the bitmap, independent of the view's size; the ImageView scales it.
	 */
	private static final int WIDTH = 200, HEIGHT = 80;

	/** 显示验证码图片 */
	public final ImageView imageView;
	private final Random random = new Random();
	private String code = "";
	private OnRandomCodeChangedListener listener;

	public RandomCodeView(Context context) {
		this(context, null);
	}

	public RandomCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView.setImageBitmap(createCodeBitmap());
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.setImageBitmap(createCodeBitmap());
			}
		});
	}

	public void setRandomCodeChanged(OnRandomCodeChangedListener l) {
		listener = l;
	}

	public String getRandomCode() {
		return code;
	}

	/** 换一个验证码, 返回它的图片 */
	public Bitmap createCodeBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		// The code is stored before drawing, so getRandomCode always matches the latest image.
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.6f);
		for (int i = 0; i < code.length(); i++) {
			// Channels stay in 0..149, darker than the light background.
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// x steps by 45 px: 15, 60, 105, 150. The baseline is 56 plus a jitter from -5 to 4.
			canvas.drawText(String.valueOf(code.charAt(i)), 15 + i * 45, HEIGHT * 0.7f + random.nextInt(10) - 5, paint);
		}
		for (int i = 0; i < 4; i++) {
			paint.setColor(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
			// Four lines at random points in random colours cross the text.
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		// The listener runs before the bitmap is returned, so during the call the old image is
		// still shown.
		if (listener != null) {
			listener.onRandomCodeChanged();
		}
		return bitmap;
	}
}
