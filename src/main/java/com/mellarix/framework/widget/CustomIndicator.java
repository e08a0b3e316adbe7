/*
 * Shows a row of ImageViews whose backgrounds mark one selected position among count items. The
 * two-argument constructor reads sizes, margin, count and both drawables from XML attributes and
 * builds the views. setCount rebuilds them and setCurrentPosition moves the selection, keeping the
 * indicators list and the child views in step.
 */
package com.mellarix.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellarix.wubiime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面指示器，由一排图片组成，当前位置使用选中背景。
 */
public class CustomIndicator extends LinearLayout {    
      
    /**
     * Kept so createIndicators can make ImageViews again when setCount runs after construction.
     */
    private Context       context;
      
    private int           count = 0;
      
    private int           itemHeight;   
      
    private int           itemWidth;   
    
    private int           itemMargin;
      
    private int           currentPosition = 0;
      
    private Drawable      normalDrawable;   
  
    private Drawable      selectedDrawable;
      
    /**
     * Holds the views in layout order, so index i is the i-th dot; setCurrentPosition reads it by
     * position.
     */
    private List<ImageView> indicators = new ArrayList<ImageView>();
      
    /** 
     * Constructor for instantiating this class 
     *  
     * @param context  
     *      current context 
     */  
    public CustomIndicator(Context context, AttributeSet attrs) {   
        super(context, attrs);   
        this.context = context;    
        // Attributes are read by index within the styleable; absent dimensions and count default
        // to 0 and absent drawables to null, and the TypedArray is recycled before the views are
        // built.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomIndicator);   
        itemMargin = (int) typedArray.getDimension(2, 0);   
        itemWidth = (int) typedArray.getDimension(5, 0);   
        itemHeight = (int) typedArray.getDimension(1, 0);   
        count = typedArray.getInteger(0, 0);   
        normalDrawable = typedArray.getDrawable(3);   
        selectedDrawable = typedArray.getDrawable(4);   
        typedArray.recycle();   
        createIndicators();   
    }   
      
    /** 
     * Constructor for instantiating this class 
     *  
     * @param context  
     *      current context 
     */  
    public CustomIndicator(Context context, AttributeSet attrs, int defStyle) {   
        super(context, attrs, defStyle);   
    }   
      
    private void createIndicators() {   
        indicators.clear();   
        for (int i = 0; i < count; i++) {   
            ImageView indicator = new ImageView(context);   
            indicators.add(indicator);   
            // A zero width or height means WRAP_CONTENT; every view but the last gets itemMargin
            // on its right, so 3 dots with a margin of 8 have two 8-pixel gaps.
            int width = itemWidth == 0 ? LayoutParams.WRAP_CONTENT : itemWidth;   
            int height = itemHeight == 0 ? LayoutParams.WRAP_CONTENT : itemHeight;   
            LayoutParams layoutParams = new LayoutParams(width , height);   
            if (i != count - 1) {   
                layoutParams.rightMargin = itemMargin;   
            }   
            indicator.setLayoutParams(layoutParams);   
            indicator.setBackgroundDrawable(normalDrawable);   
            addView(indicator);   
        }   
        setCurrentPosition(0);   
    }   
      
    /**
     * createIndicators only clears the list, so the old child views are removed first or they
     * would stay beside the new ones.
     */
    public void setCount(int count) {   
        this.count = count;   
        // The indicator views are built again for the new count, the first one selected.
        removeAllViews();   
        createIndicators();   
    }   
      
    public void setCurrentPosition(int position) {   
        currentPosition = position;   
        // Out-of-range positions are clamped: with count 3, -1 selects 0 and 5 selects 2. Every
        // view is reset to normalDrawable before the chosen one gets selectedDrawable.
        if (currentPosition < 0) {   
            currentPosition = 0;   
        }   
        if (currentPosition > (count - 1)) {   
            currentPosition = count - 1;   
        }   
        for (int i = 0 ; i < count; i++) {   
            indicators.get(i).setBackgroundDrawable(normalDrawable);   
        }   
        indicators.get(currentPosition).setBackgroundDrawable(selectedDrawable);   
    }   
     
}
