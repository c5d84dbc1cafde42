/*
 * Draws a square progress ring, first filling the square and a full background ring, then a
 * gradient arc for progress and then clearing the disc inside the ring. Colours and ring width
 * come from XML attributes read once at construction. The view measures itself square, and the
 * ring is inset so its stroke stays inside the view.
 */
package com.briverex.lender.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.briverex.lender.R;

/**
 * 圆形进度加载loading
 */

public class CircleProgressBar extends View {
    /**
     * 正方形的画笔
     */
    private Paint paintRect;
    /**
     * 进度环的画笔
     */
    private Paint paintRing;
    /**
     * 正方形内的圆的画笔
     */
    private Paint paintCircle;
    /**
     * 进度环的宽度
     */
    private int ringWidth;
    /**
     * 进度环背景颜色
     */
    private int ringBgColor;
    /**
     * 进度环颜色
     */
    private int[] ringColor;
    /**
     * 进度最大值
     */
    private int maxValue = 100;
    /**
     * 当前进度
     */
    private int currentValue = 0;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化画笔
        initPaint(context, attrs);
    }

    /**
     * 初始化画笔
     */
    private void initPaint(Context context, AttributeSet attrs) {
        //从xml中获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        int bgColor = typedArray.getColor(R.styleable.CircleProgressBar_circleBgColor, Color.WHITE);
        int startColor = typedArray.getColor(R.styleable.CircleProgressBar_circleRingStartColor, Color.parseColor("#4597FB"));
        // The end colour defaults to the start colour, so setting only the start colour gives a
        // solid ring.
        int endColor = typedArray.getColor(R.styleable.CircleProgressBar_circleRingEndColor, startColor);
        ringBgColor = typedArray.getColor(R.styleable.CircleProgressBar_circleRingBgColor, Color.parseColor("#EBF2FC"));
        //进度环渐变色
        ringColor = new int[]{
                startColor,
                endColor
        };
        //如果未定义该属性，则默认进度环宽度为6dp
        ringWidth = typedArray.getDimensionPixelSize(R.styleable.CircleProgressBar_circleRingWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, this.getResources().getDisplayMetrics()));
        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        typedArray.recycle();

        //实例化画笔并给画笔指定颜色
        //画正方形的画笔
        paintRect = new Paint();
        //是否去除毛边，true：去除
        paintRect.setAntiAlias(true);
        paintRect.setDither(true);
        paintRect.setColor(bgColor);

        //画进度环的画笔
        paintRing = new Paint();
        paintRing.setAntiAlias(true);
        paintRing.setDither(true);
        paintRing.setStrokeWidth(ringWidth);
        //必须要加，不然进度环从圆心开始，又变成了饼状图（画扇形）
        paintRing.setStyle(Paint.Style.STROKE);

        //画圆的画笔
        paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setDither(true);
        // CLEAR erases whatever is under the shape, so the circle drawn with this paint removes
        // the square's fill inside the ring.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        //设置覆盖类型为清除模式
        paintCircle.setXfermode(xfermode);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取父 view 建议的测量宽、高
        int suggestedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int suggestedHeight = MeasureSpec.getSize(heightMeasureSpec);

        //用宽度和高度较小的一边的数字做为正方形边长，设置宽高都是边长。
        setMeasuredDimension(Math.min(suggestedWidth, suggestedHeight), Math.min(suggestedWidth, suggestedHeight));
    }

    /**
     * The stroke is centred on its path, so the radius is pulled in by half the ring width: width
     * 200 and ringWidth 18 give center 100 and radius 91, and the stroke spans 82 to 100.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //圆心坐标
        float center = getWidth() / 2;
        //进度环半径
        float radius = center - ringWidth / 2;

        //画内容
        drawCircle(canvas, center, radius);
    }


    /**
     * Paint order matters: square, background ring, progress arc, then the clear circle of radius
     * minus half the ring width (82 in the example above), which removes the fill inside the
     * ring's inner edge.
     */
    private void drawCircle(Canvas canvas, float center, float radius) {
        //画正方形
        canvas.drawRect(0, 0, getWidth(), getHeight(), paintRect);

        // The gradient from the previous draw would override the colour, so the shader is cleared
        // before the background ring is drawn.
        paintRing.setShader(null);
        paintRing.setColor(ringBgColor);
        //画进度环背景
        canvas.drawCircle(center, center, radius, paintRing);

        //配置绘制进度环的属性
        //梯度，起始坐标、结束坐标、临界色
        LinearGradient linearGradient = new LinearGradient(ringWidth, ringWidth, getMeasuredWidth() - ringWidth, getMeasuredHeight() - ringWidth, ringColor, null, Shader.TileMode.MIRROR);
        // The gradient runs diagonally from the top-left inset corner to the bottom-right one, and
        // MIRROR reflects it beyond those points.
        paintRing.setShader(linearGradient);
        paintRing.setColor(ringColor[0]);
        // Round caps give both ends of the arc a half-circle end.
        paintRing.setStrokeCap(Paint.Cap.ROUND);
        //圆环轮廓, drawArc()使用
        RectF rectF = new RectF(center - radius, center - radius, center + radius, center + radius);

        //画进度环
        float alphaAngle = (float) currentValue / maxValue * 360.0f;
        // Starts at -90 degrees, the top, and sweeps clockwise: 25 of 100 gives 90 degrees;
        // useCenter false draws only the stroke, not a wedge.
        canvas.drawArc(rectF, -90, alphaAngle, false, paintRing);//已经开启了抗锯齿功能画出来正圆就是

        //参数是圆心坐标、半径、画笔
        canvas.drawCircle(center, center, radius - ringWidth / 2, paintCircle);
    }
}
