/*
 * FrameLayout that inflates view_chart and then adds a 24×24-pixel indicator view. Because the
 * indicator is added last, it draws above the inflated content.
 */
package com.example.buyair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ChartView extends FrameLayout{
    
    View indicatorView;
    
    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_chart, this);
        
        indicatorView = new View(context);
        indicatorView.setBackgroundResource(R.drawable.value_indicator);
        indicatorView.setLayoutParams(new LayoutParams(24, 24));
        
        addView(indicatorView);
    }
    
    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context) {
        this(context, null);
    }
    
    public void setValue(int value) {
        
    }

}
