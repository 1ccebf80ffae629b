package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the StartApp banner: a solid orange placeholder of banner size (320 x 50 dp); no
 * network, no ads.
 */
public class Banner extends View {
	public Banner(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 140, 0));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (320 * density), (int) (50 * density));
	}
}
