/*
 * Draws a horizontal, color-banded rating bar. Each band's width is a fraction of the content
 * width, it has a label under it, and a range value sits above each band boundary. A face bitmap
 * marks the current value on the bar. Setters replace the arrays and value, and onSizeChanged or
 * setRange recompute the band count, which is range.length + 1. onDraw then indexes weights,
 * colors and estimates up to that count, so those arrays need at least range.length + 1 entries.
 * Before the first size change or setRange call the band count is zero, and no bands are drawn.
 */
package com.bc.conmo.weigh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.standard.ValueLevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class FatParamEstimateView extends View {

    public static final int ShowInt = 1;
    public static final int ShowFloat = 2;
    @IntDef({ShowInt, ShowFloat})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValuePattern {}

    public static final int FaceHappy = 1;
    public static final int FaceSmile = 2;
    public static final int FaceNo = 3;
    public static final int FaceSad = 4;
    public static final int FaceAnxiety = 5;
    @IntDef({FaceHappy, FaceSmile, FaceNo, FaceSad, FaceAnxiety})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FaceIcon {}

    // default init
    private String valueUnit = "";
    private @ValuePattern int valuePattern = ShowInt;
    private @FaceIcon int faceIcon = FaceNo;
    private boolean showFaceIcon = true;
    private float[] range = new float[]{60f,70f,90f};
    private float value = 80f;
    private String[] estimates = new String[]{"不及格", "一般", "良好", "优秀"};
    private int[] colors = new int[]{Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN};
    private float[] weights = new float[]{0.25f,0.25f,0.25f,0.25f};
    private int mTextColor = Color.parseColor("#666666");
    /**
     * Resolves through getResources during construction, so the size is fixed in pixels for the
     * display metrics at that time.
     */
    private int mTextSize = (int) sp2px(12);

    private Paint mPaint;
    private Rect mRectDrawn;
    /**
     * Number of bands drawn, always range.length + 1 once computed.
     */
    private int slice;

    public FatParamEstimateView(Context context) {
        this(context,null);
    }

    public FatParamEstimateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRectDrawn = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures to a default 360dp by 54dp content area plus padding, then fits that to the
        // parent's specs.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // default width is 360dp
        int width =  (int)dp2px(360);
        // default height is 54dp
        int height = (int) dp2px(54);


        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        // measured sizes
        width = measureSize(modeWidth, sizeWidth, width);
        height = measureSize(modeHeight, sizeHeight, height);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the parent's size. AT_MOST takes the smaller of the default and the limit, for
     * example min(1080, 720) = 720. UNSPECIFIED keeps the default.
     */
    private int measureSize(int mode, int sizeExpect, int sizeActual){
        int realSize = 0;
        if (mode == MeasureSpec.EXACTLY){
            realSize = sizeExpect;
        }else {
            realSize = sizeActual;
            if (mode == MeasureSpec.AT_MOST){
                realSize = Math.min(realSize, sizeExpect);
            }
        }
        return realSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // init vars, measure
        mRectDrawn.set(getPaddingLeft(), getPaddingTop(),
                getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());
        computeSlice();
    }

    /**
     * Three boundaries split the bar into four bands, so slice is 4 for the default range.
     */
    private void computeSlice() {
        slice = range.length + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw Est bar
        int estWidthAll = mRectDrawn.width();
        float startW = mRectDrawn.left;
        Rect colorRectLast = null;
        // Each pass draws one band, the separator at its right end and the band's label below the
        // bar.
        for (int i = 0; i < slice; i++) {

            // Band width is the band's weight times the full content width. With the default
            // quarter weights and a 1000px width, each band is 250px.
            float estW = (estWidthAll * weights[i]);
            Rect colorRect = getVerticalDashedRect((int) (startW + estW), mRectDrawn.centerY(), (int) dp2px(24));
            if (i == slice - 1) {
                colorRect = null; // because no divide if last area
            }

            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(dp2px(4));
            mPaint.setColor(colors[i]);
            // save canvas status before clip
            canvas.save();
            // colorRect last will remove in 'i', skip in the first cycle
            if (colorRectLast != null) {
                // Clipping out both the previous separator rect and this band's own separator
                // leaves gaps in the thick colored line where the dashed separators go.
                canvas.clipRect(colorRectLast, Region.Op.DIFFERENCE);
            }
            //  colorRect 'i' will clip in 'i', skip in the last cycle
            if (colorRect != null) {
                canvas.clipRect(colorRect, Region.Op.DIFFERENCE);
            }
            // The line is 4dp thick and centered vertically in the content area.
            canvas.drawLine(startW, mRectDrawn.centerY(), startW + estW, mRectDrawn.centerY(), mPaint);

            // restore canvas status before clip
            canvas.restore();

            // draw vertical dashed line, skipped in the last cycle
            if (colorRect != null) {
                mPaint.setStrokeWidth(dp2px(1));
                mPaint.setColor(mTextColor);
                // Uses 11 parts, which gives 6 dashes with 5 gaps between them down the 24dp
                // separator rect.
                canvas.drawLines(getVerticalDashedLine(colorRect, 11), mPaint);
            }
            // save colorRect for next cycle, so skip it for next 'i'
            colorRectLast = colorRect;

            // draw text
            mPaint.setStrokeWidth(0);
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            float textW = mPaint.measureText(estimates[i]);
            // text place
            canvas.drawText(estimates[i], startW + estW / 2 - textW / 2, mRectDrawn.centerY() + dp2px(28), mPaint);

            // estW end
            startW += estW;
        }

        // draw Est bar value text
        startW = mRectDrawn.left;

        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        // There is one value label per boundary, one fewer than the bands, so the last band's
        // right end gets no value label.
        for (int i = 0; i < range.length; i++) {
            float estW = (estWidthAll * weights[i]);
            String text;
            if (valuePattern == ShowInt){
                // ShowInt prints no decimals and ShowFloat prints one. Any other pattern falls
                // back to String.valueOf, and the unit is appended in each case.
                text = String.format(Locale.getDefault(),"%.0f",range[i]).concat(valueUnit);
            }else if (valuePattern == ShowFloat){
                text = String.format(Locale.getDefault(),"%.1f",range[i]).concat(valueUnit);
            }else {
                text = String.valueOf(range[i]).concat(valueUnit);
            }
            float textW = mPaint.measureText(text);
            // text center align to each weight end
            canvas.drawText(text, startW + estW - textW / 2, mRectDrawn.centerY() - dp2px(20), mPaint);
            startW += estW;
        }


        // draw face icon
        if (showFaceIcon){
            // The bitmap is decoded and scaled on every draw.
            Bitmap iconBitmap = getFaceIcon(faceIcon);
            RectF dstRect = getIconDst(iconBitmap);
            canvas.save();
            // Painting white inside the icon rect hides the bar behind the face before the bitmap
            // is drawn.
            canvas.clipRect(dstRect);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(iconBitmap, null, getIconDst(iconBitmap), mPaint);

            canvas.restore();
        }
    }



    // set bar range
    public void setRange(float[] range, float value){
        this.range = range;
        // Rounds to one decimal, for example 80.46 times 10 is 804.6, which rounds to 805 and
        // becomes 80.5.
        this.value = Math.round(value * 10) / 10f;
        // A raw value of exactly 0 hides the face icon, and any other value shows it.
        showFaceIcon = value != 0f;
        computeSlice();
    }

    // set value estimates
    public void setEstimates(String[] estimates){

        this.estimates = estimates;
    }

    // set estimates color
    public void setColors(int[] colors){

        this.colors = colors;
    }

    // set estimates width
    public void setWeights(float[] weights){

        this.weights = weights;
    }

    // set text color
    public void setTextColor(int color){

        this.mTextColor = color;
    }

    // set text size
    public void setTextSize(int size){

        this.mTextSize = size;
    }

    // set estimates unit, like: kg, $, %, bpm ...
    public void setValueUnit(String unit){

        this.valueUnit = unit;
    }

    /**
     * set estimates value decimal, int or float
     */
    public void setValuePattern(@ValuePattern int pattern){

        this.valuePattern = pattern;
    }

    /**
     * set clock face
     */
    public void setFaceIcon(@FaceIcon int iconCode){
        faceIcon = iconCode;
    }


    // rect around a separator, cleared from the color bar and filled with a dashed line
    // vertically centered to the value place
    private Rect getVerticalDashedRect(int center_x, int center_y, int col_h){
        Rect rect  = new Rect();
        // The rect is 8dp wide and col_h tall, centered on the given point.
        rect.set(center_x - (int) dp2px(4),   // left
                center_y - col_h/2,           // top
                (int)(center_x + dp2px(4)), col_h/2 + center_y);  // right, bottom
        return rect;
    }

    // get vertical center separate line
    private float[] getVerticalDashedLine(Rect rect, int numbers){
        // Only 0 or 1 satisfy this test, and either is raised by one.
        if(numbers / 2 == 0) {numbers = numbers+1;}
        // The height is split into equal parts, and even parts become dashes. With 11 parts, dash
        // i runs from 2i to 2i+1 parts down, so the last dash ends at the rect's bottom.
        float dashedLen = (float)rect.height()/numbers;
        int center_x = rect.centerX();
        int top = rect.top;
        // Each dash takes four floats (x0, y0, x1, y1), which is the layout Canvas.drawLines
        // reads.
        float[] lines = new float[(numbers/2+1) * 4];
        for (int i = 0; i < numbers/2+1; i++) {
            lines[i*4+2] = center_x;
            lines[i*4]   = center_x;
            lines[i*4+1] = top     + dashedLen*2*i;
            lines[i*4+3] = top + (i*2+1)*dashedLen;
        }

        return lines;
    }

    // get smile bitmap
    private Bitmap getFaceIcon(@FaceIcon int faceCode){
        // Decodes the neutral face first, so FaceNo and any unknown code keep it.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_face_no);
        switch (faceCode){
            case FaceHappy:
                bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_face_happy);
                break;
            case FaceSmile:
                bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_face_smile);
                break;
            case FaceSad:
                bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_face_sad);
                break;
            case FaceAnxiety:
                bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_face_anxiety);
                break;
        }

        // Scales the icon to 24dp square. The decoded original is recycled inside scaleBitmap,
        // unless it already has that size and comes back itself.
        return scaleBitmap(bm, (int) dp2px(24), (int) dp2px(24));
    }

    // face drawn place, out of right will fixed edge
    private RectF getIconDst(Bitmap origin){
        // get value level
        int level = ValueLevel.getRangeLevel(value, range)  ;

        // Rect left, top, right, bottom
        float center_x = mRectDrawn.left + (value - rangeValue(level-1)) * weights[level] * mRectDrawn.width()
                / (rangeValue(level) - rangeValue(level-1)) + extraLength(level);
        float center_y = mRectDrawn.centerY();

        // edge fix
        if (center_x > mRectDrawn.right){
            center_x = mRectDrawn.right;
        }

        RectF rect = new RectF();
        // The rect has the bitmap's own size, centered on the computed point.
        rect.set(center_x - origin.getWidth()/2, center_y - origin.getHeight()/2,
                center_x + origin.getWidth()/2, center_y + origin.getHeight()/2);
        return rect;
    }

    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) return null;
        int height = origin.getHeight();
        int width  = origin.getWidth();
        float scaleWidth  = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // Frees the decoded source once a separate scaled copy exists.
        if (newBitmap != origin && !origin.isRecycled()) {
            origin.recycle();
        }
        return newBitmap;
    }

    // get bound value
    private float rangeValue(int level){
        if (level == -1){
            return 0;
        }else if (level == range.length){
            float v = range[level-1]*1.5f - range[level-1];
            if (v > 300){
                v = range[level-1] + 300;
            }else {
                v = range[level-1]*1.5f;
            }
            return v;
        }else {
            return range[level];
        }
    }

    // accumulated width of all areas before the given level
    private float extraLength(int level){
        float length = 0;
        // Adds the widths of bands 0 through level - 1, so level 0 gives 0 and level 2 gives the
        // first two bands.
        for (int i = 0; i <= level - 1; i++) {
            length = length + weights[i]*mRectDrawn.width();
        }
        return length;
    }


    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
