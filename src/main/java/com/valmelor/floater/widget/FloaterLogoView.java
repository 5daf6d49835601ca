/*
 * Draws the logo image and, while TipUtils reports a user message tip, a red dot in a corner
 * chosen from the parent view's translation.
 */
package com.valmelor.floater.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valmelor.realsdk.util.TipUtils;

import valmelor.mobile.framework.utils.AndroidUtils;

public class FloaterLogoView extends ImageView {

    /**
     * Red fill, set in the three-argument constructor that the others chain to.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloaterLogoView(Context context) {
        this(context, null);
    }

    public FloaterLogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloaterLogoView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TipUtils.haveUserMessageTip()) {
            // Place the red dot in a corner depending on where the floater is docked
            RectF oval;
            // Any vertical translation takes precedence: the dot goes lower left (x 3 to 11, y 33
            // to 41).
            if (((View) getParent()).getTranslationY() != 0) {
                oval = new RectF(AndroidUtils.dp(3.0F), AndroidUtils.dp(33.0F), AndroidUtils.dp(11.0F), AndroidUtils.dp(41.0F));
            } else {
                // Positive translationX gives upper left; zero or negative gives upper right.
                if (((View) getParent()).getTranslationX() > 0) {
                    oval = new RectF(AndroidUtils.dp(3.0F), AndroidUtils.dp(3.0F), AndroidUtils.dp(11.0F), AndroidUtils.dp(11.0F));
                } else {
                    oval = new RectF(AndroidUtils.dp(33.0F), AndroidUtils.dp(3.0F), AndroidUtils.dp(41.0F), AndroidUtils.dp(11.0F));
                }
            }
            canvas.drawOval(oval, paint);
            // Redraws in 10 seconds so the dot disappears once the tip check turns false, which
            // also ends the rescheduling.
            postInvalidateDelayed(10000);
        }
    }
}
