/*
 * Draws a 3×3 grid of point bitmaps and records the order in which a finger drags across them as a
 * string of digit ids 0–8. onMeasure fixes a square area from the screen size and lays out the
 * points once. Touch events mark points, link each one to the next through PointInfo.nextId and
 * append their ids to lockString, and onDraw follows that chain from startPoint to draw the lines
 * plus a trailing line to the finger. Crossing a middle point in a straight line selects it too.
 * After release, touches are ignored until finishDraw clears everything, so getReturnString must
 * be read before that reset.
 */
package com.unicom.zing.qrgo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.Util;

public class NinePointLineView extends View {

    //bitmap of default point
    private Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.unselected);
    //radius of default point
    private int defaultBitmapRadius = defaultBitmap.getWidth() / 2;
    //bitmap of selected point
    private Bitmap selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.selected);
    //size of selected point
    private int selectedBitmapDiameter = selectedBitmap.getWidth();
    //radius of selected point
    private int selectedBitmapRadius = selectedBitmapDiameter / 2;

    //每一个点
    private PointInfo[] points = new PointInfo[9];
    /**
     * Head of the chain of selected points; drawEachLine starts here and follows the nextId links,
     * and finishDraw sets it back to null.
     */
    private PointInfo startPoint = null;

    /**
     * Set on ACTION_UP; while it is true onTouchEvent returns false, so no new pattern can start
     * until finishDraw clears it.
     */
    private boolean isUp = false;
    //用来存储已连接的点的序号
    private StringBuffer lockString = new StringBuffer();
    //最少需要连接的点数
    private int minNeeding = 0;

    /**
     * Last finger position during a drag, reset to 0 on ACTION_UP; onDraw treats 0 as no drag, so
     * a finger exactly on x or y 0 shows no trailing line.
     */
    private int moveX;
    private int moveY;

    /**
     * Centre of the most recently selected point and the anchor of the trailing line; 0 means
     * nothing is selected yet.
     */
    private int startX = 0;
    private int startY = 0;

    //每个框的上下左右的内边距
    private int paddingSpace;

    //用作处理延迟操作
    public static final int DELAY_REFRESH = 0x00;

    //视图高度和宽度
    private int width;
    /**
     * After onMeasure both hold the smaller screen side, so the drawing area is a square.
     */
    private int height;

    /**
     * Stroke for every connecting line; initPaint sets its colour, width 15 and round caps, and
     * setWrongPic swaps the colour until the next reset.
     */
    private Paint whiteLinePaint = new Paint();

    //The Handler Use For Process Delay Operation!
    Handler delayRefreshHandler = new Handler() {
        // Handles DELAY_REFRESH, sent on ACTION_UP for patterns of 4 or more points. It redraws at
        // once so the final pattern shows, then 700 ms later resets the view and restores the
        // normal selected bitmap and line colour that setWrongPic may have replaced. isUp stays
        // true through the delay, so touches are still ignored.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DELAY_REFRESH: {
                    invalidate();
                    Log.i("finish", "start");
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("finish", "delayOver");
                            finishDraw();
                            selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.selected);
                            whiteLinePaint.setColor(getResources().getColor(R.color.line));
                        }
                    }, 700);
                    break;
                }
            }
        }
    };
    public NinePointLineView(Context context) {
        super(context);
        // This constructor takes its background from R.color.background and leaves minNeeding at
        // 0, so getReturnString accepts a pattern of any length.
        this.setBackgroundColor(getResources().getColor(R.color.background));
        Log.i("bgc",""+getResources().getColor(R.color.background));
        initPaint();
    }

    public NinePointLineView(final Context context, AttributeSet attrs) {
        super(context,attrs);
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.NinePointLineView);
        // Styled attributes are read by index: 0 is the background colour, opaque white if absent,
        // and 1 is minNeeding, 0 if absent.
        int backgroundColor = types.getColor(0, 0xffffffff);
        this.setBackgroundColor(backgroundColor);
        minNeeding = types.getInt(1, 0);
        types.recycle();
        Log.i("bgc",""+backgroundColor);
        initPaint();
    }

    /**
     * Sizes come from Util.getScreenDispaly rather than from the measure specs, and the two values
     * are cut to the smaller one, e.g. 1080 by 1920 becomes 1080 by 1080. paddingSpace is zeroed
     * first because initPoints adds to it. If the call returns null the previous width and height
     * are reused; while they are still 0, initPoints is skipped and the points stay unset.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        Log.i("onMeasure","onMeasure");
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int[] w_h = Util.getScreenDispaly(getContext());
        if (w_h != null)
        {
            width = w_h[0];
            height = w_h[1];
        }
        if(width!=0 && height != 0) {
            if(width > height) {
                width = height;
            } else {
                height = width;
            }
            paddingSpace = 0;
            initPoints(points);
        }
        Log.i("width*height","width、height = "+width+"、"+height);
        // The width spec is passed for both dimensions, so the measured height follows the
        // parent's width spec.
        super.onMeasure(widthMeasureSpec,widthMeasureSpec);
    }


    //对宽度进行处理
    private int measureWidth(int pWidthMeasureSpec) {
        // Returns the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED; e.g. an AT_MOST
        // spec of 720 gives 720.
        int result = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec); //得到模式
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec); //得到尺寸

        switch (widthMode) {
            /**
             * mode共有三种情况，取值分别为MeasureSpec.UNSPECIFIED,
             * MeasureSpec.EXACTLY,MeasureSpec.
             * AT_MOST。
             *
             *
             * MeasureSpec.EXACTLY表示精确尺寸，EXACTLY是设置了精确的值或者match_parent
             *
             * MeasureSpec. AT_MOST表示最大尺寸,当控件的layout_width或layout_height指定为WRAP_CONTENT时
             * 控件大小一般随着控件的子空间或内容进行变化，此时控件尺寸只要不超过父控件允许的最大尺寸即可
             *
             * MeasureSpec.UNSPECIFIED表示未指定尺寸，这种情况不多，一般都是父控件是
             * 。AdapterView，通过measure方法传入的模式
             */
            case MeasureSpec.AT_MOST:
            /**
             * The child can be as large as it wants up to the specified size.
             */

            case MeasureSpec.EXACTLY:
            /**
             * The parent has determined an exact size for the child.
             */
                result = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED: // UNSPECIFIED模式，尽可能大，基本用不到吧
            default:
                break;
        }

        return result;

    }

    //对高度进行处理
    private int measureHeight(int pHeightMeasureSpec) {
        // Applies the same rule as measureWidth to the height spec.
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);// 得到模式
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);// 得到尺寸

        switch (heightMode) {
            /**
             * mode共有三种情况，取值分别为MeasureSpec.UNSPECIFIED,
             * MeasureSpec.EXACTLY,
             * MeasureSpec.
             * AT_MOST。
             *
             *
             * MeasureSpec.EXACTLY表示精确尺寸，当我们将控件的layout_width或
             * layout_height指定为具体数值时如andorid
             * :layout_width="50dip"，或者为FILL_PARENT是
             * ，都是控件大小已经确定的情况，都是精确尺寸
             *
             *
             * MeasureSpec. AT_MOST表示最大尺寸,当控件的layout_width
             * 或layout_height指定为WRAP_CONTENT时
             * 控件大小一般随着控件的子空间或内容进行变化，此时控件尺寸只要不超过父控件允
             * 许的最大尺寸即可
             *
             * MeasureSpec.UNSPECIFIED表示未指定尺寸，这种情况不多，一般都是父控件是
             * AdapterView
             * ，通过measure
             * 方法传入的模式
             */
            case MeasureSpec.AT_MOST: // 表示子布局限制在一个最大值内，一般为WARP_CONTENT
            case MeasureSpec.EXACTLY:
                result = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED: // 表示子布局想要多大就多大，申请多少是多少 一般出现在自定义父控件的情况下，我们给予的自
                // 定义控件无任何土限制，想要多大就多大,基本用不到吧，不讨论
            default:
                break;
        }
        return result;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
        Log.i("onLayout","onLayout");
        super.onLayout(changed, left, top, right, bottom);


    }
    /**
     * Points and chain lines are drawn first. While dragging, a line then runs from the last
     * selected centre to the finger; after release, a zero-length line at that centre takes its
     * place.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //画圆点
        drawNinePoint(canvas);
        if(!isUp&&moveX != 0&&moveY != 0&&startX != 0&&startY != 0) {
            drawLine(canvas,startX,startY,moveX,moveY);
        } else if(isUp){
            drawLine(canvas,startX,startY,startX,startY);
        }
        super.onDraw(canvas);
    }

    /**
     * Returning false while isUp holds declines the whole new gesture, so its later events are not
     * delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isUp) {
            handlingEvent(event);
            return true;
        } else {
            return false;
        }
    }

    //Handling All MotionEvent!
    private void handlingEvent(MotionEvent event) {
        switch (event.getAction())
        {
            // Only the first point under the finger is taken. If none is hit, nothing is selected
            // and a later ACTION_MOVE starts the pattern instead.
            case MotionEvent.ACTION_DOWN:
                int downX = (int)event.getX();
                int downY = (int)event.getY();
                Log.i("onDown","onDown:"+downX+"、"+downY);
                for(PointInfo temp : points) {
                    if(temp.isInMyPlace(downX,downY)) {
                        temp.setSelected(true);
                        startPoint = temp;
                        startX = temp.getCenterX();
                        startY = temp.getCenterY();
                        lockString.append(temp.getId());
                        break;
                    }
                }
                // The rectangle starts at height - width, which is 0 once onMeasure has made the
                // two equal, so the whole square is redrawn.
                invalidate(0,height-width,width,height);
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int)event.getX();
                moveY = (int)event.getY();
                for(PointInfo temp : points) {
                    // A point is taken only while the finger is inside its hit area and it is not
                    // yet selected, so an id is not repeated within one drag.
                    if(temp.isInMyPlace(moveX, moveY) && temp.isNotSelected()) {
                        int len = lockString.length();
                        if(len != 0) {
                            // Ids are single digits, so the last character minus '0' gives the
                            // previous point's id; e.g. '4' gives 4.
                            int preId = lockString.charAt(len-1) - '0';
                            // If a middle point was just added, the loop stops without taking
                            // temp, and temp is added on a later move event, linked from the
                            // middle point. Example: after 0, moving onto 2 first adds 1 ("01"),
                            // and the next move over 2 adds it ("012").
                            if(checkInLineSkip(preId, temp.getId())) {
                                break;
                            }
                            points[preId].setNextId(temp.getId());
                            temp.setSelected(true);
                            startX = temp.getCenterX();
                            startY = temp.getCenterY();
                        } else {
                            temp.setSelected(true);
                            startPoint = temp;
                            startX = temp.getCenterX();
                            startY = temp.getCenterY();
                        }
                        lockString.append(temp.getId());
                        break;
                    }
                }
                invalidate(0,height-width,width,height);
                break;
            // Patterns of fewer than 4 points are cleared within this call; longer ones stay on
            // screen until the delayed reset.
            case MotionEvent.ACTION_UP:
                Log.i("onUp","onUp"+moveX+","+moveY);
                moveX = 0;
                moveY = 0;
                isUp = true;
                invalidate();
                if(4 > lockString.length()) {
                    finishDraw();
                } else {
                    Message message = new Message();
                    message.what = DELAY_REFRESH;
                    delayRefreshHandler.sendMessage(message);
                }
                break;
            // A cancelled gesture is discarded at once, without the release delay.
            case MotionEvent.ACTION_CANCEL:
                finishDraw();
                break;
            default:
                Log.i("other","收到其他事件！！");
                break;
        }
    }

    //All Works Done When Finished One Drawing!
    public void finishDraw() {
        // Setting nextId back to the point's own id ends every chain, so drawEachLine draws
        // nothing until a new pattern is made.
        for(PointInfo temp : points) {
            temp.setSelected(false);
            temp.setNextId(temp.getId());
        }
        selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.selected);
        initPaint();
        startPoint = null;
        moveX = moveY = startX = startY = 0;
        lockString.delete(0,lockString.length());
        isUp = false;
        invalidate();
    }

    /*
     *   Initiate the nine points whether they are selected or not!
     *   And initiate the view for selected point and default point!
     */
    private void initPoints(final PointInfo[] points) {
        // The width holds three bitmaps and gaps of selectedSpacing = (width - 3 × diameter) / 5,
        // and the first column starts 1.5 gaps in, leaving 1.5 gaps on the right. Example: width
        // 1080 and diameter 150 give spacing 126, paddingSpace 63 and columns at x = 189, 465 and
        // 741, ending at 891. Rows start at height - width + spacing (126 when square) and step by
        // diameter + spacing. Each default bitmap is offset so that its centre matches the
        // selected one.
        int inWidth = width;
        int inHeight = height;
        int len = points.length;
        int selectedSpacing = (inWidth - selectedBitmapDiameter*3)/5;
        paddingSpace += selectedSpacing/2;
        int selectedX = paddingSpace + selectedSpacing;
        int selectedY = inHeight - inWidth + selectedSpacing;
        int defaultX = selectedX + selectedBitmapRadius - defaultBitmapRadius;
        int defaultY = selectedY + selectedBitmapRadius - defaultBitmapRadius;
        for(int i=0;i<len;i++) {
            // Ids run row by row: 0–2 on top, 3–5 in the middle and 6–8 at the bottom, so indices
            // 3 and 6 start a new row.
            if(i == 3 || i == 6) {
                selectedX = paddingSpace + selectedSpacing;
                selectedY += selectedBitmapDiameter + selectedSpacing;
                defaultX = selectedX + selectedBitmapRadius - defaultBitmapRadius;
                defaultY += selectedBitmapDiameter + selectedSpacing;
            }
            // Existing points are kept, so positions are fixed by the first layout and later
            // measure passes do not move them.
            if(points[i] == null) {
                points[i] = new PointInfo(i,defaultX,defaultY,selectedX,selectedY);
                selectedX += selectedBitmapDiameter + selectedSpacing;
                defaultX += selectedBitmapDiameter + selectedSpacing;
            }
        }
    }

    private void initPaint() {
        whiteLinePaint.setColor(getResources().getColor(R.color.line));
        whiteLinePaint.setStrokeWidth(15.0f);
        whiteLinePaint.setAntiAlias(true);
        whiteLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Lines are drawn before the bitmaps, so each point image covers the line ends at its centre.
     * The loop stops at the first null entry, so nothing is drawn before initPoints has filled the
     * array.
     */
    private void drawNinePoint(Canvas canvas) {

        if(startPoint != null) {
            drawEachLine(canvas,startPoint);
        }

        for(PointInfo temp : points) {
            if(temp == null) {
                break;
            }
            if(temp.isSelected()) {
                canvas.drawBitmap(selectedBitmap, temp.getSelectedX(), temp.getSelectedY(), null);
            } else {
                canvas.drawBitmap(defaultBitmap, temp.getDefaultX(), temp.getDefaultY(), null);
            }
        }

    }

    /**
     * Recurses along nextId until it reaches a point that links to itself, drawing one segment
     * between centres per step; a 9-point pattern gives 8 segments.
     */
    private void drawEachLine(Canvas canvas,PointInfo point) {
        int n;
        if(point.hasNextId()) {
            n = point.getNextId();
            drawLine(canvas,point.getCenterX(),point.getCenterY(),points[n].getCenterX(),points[n].getCenterY());
            drawEachLine(canvas,points[n]);

        }
    }

    private void drawLine(Canvas canvas,float startX, float startY, float stopX,float stopY) {
        canvas.drawLine(startX,startY,stopX,stopY,whiteLinePaint);
    }


    //check a Path of two Point and select the between point!
    private boolean checkInLineSkip(int preId,int id) {
        // For a move from preId to id that passes straight over a third point in the same row,
        // column or diagonal, this selects that middle point through setOnePointSelected and
        // returns true if it was newly added. It returns false when the two points are adjacent or
        // the middle one is already taken, and the caller then links preId to id directly. Id 4
        // has no case, since no straight pair starting at the centre skips a point.
        boolean flag = false;
        switch (preId) {
            case 0:
                if(id == 2) {
                    flag = setOnePointSelected(preId ,1);
                } else if(id == 6) {
                    flag = setOnePointSelected(preId ,3);
                } else if(id == 8) {
                    flag = setOnePointSelected(preId ,4);
                }
                break;
            case 1:
                if(id == 7) {
                    flag = setOnePointSelected(preId ,4);
                }
                break;
            case 2:
                if(id == 0) {
                    flag = setOnePointSelected(preId ,1);
                } else if(id == 8) {
                    flag = setOnePointSelected(preId ,5);
                } else if(id == 6) {
                    flag = setOnePointSelected(preId ,4);
                }
                break;
            case 3:
                if(id == 5) {
                    flag = setOnePointSelected(preId ,4);
                }
                break;
            case 5:
                if(id == 3) {
                    flag = setOnePointSelected(preId ,4);
                }
                break;
            case 6:
                if(id == 0) {
                    flag = setOnePointSelected(preId ,3);
                } else if(id == 8) {
                    flag = setOnePointSelected(preId ,7);
                } else if(id == 2) {
                    flag = setOnePointSelected(preId ,4);
                }
                break;
            case 7:
                if(id == 1) {
                    flag = setOnePointSelected(preId ,4);
                }
                break;
            case 8:
                if(id == 2) {
                    flag = setOnePointSelected(preId ,5);
                } else if(id == 6) {
                    flag = setOnePointSelected(preId ,7);
                } else if(id == 0) {
                    flag = setOnePointSelected(preId ,4);
                }
                break;
            default:
                flag = false;
                break;
        }
        // A redraw is requested on every call, whether or not a point was added.
        invalidate();
        return flag;
    }

    //set One Point selected!
    private boolean setOnePointSelected(int preId, int id) {
        // Links preId to the middle point, marks it, moves the line anchor to its centre and
        // appends its id, in the same way handlingEvent handles a point reached directly. An
        // already selected middle point is left alone and false is returned.
        boolean flag = true;
        if(points[id].isNotSelected()) {
            points[preId].setNextId(id);
            points[id].setSelected(true);
            startX = points[id].getCenterX();
            startY = points[id].getCenterY();
            lockString.append(id);
        } else {
            flag = false;
        }
        return flag;
    }

    //PointInfo Class of Inside class
    private class PointInfo {
        //Whether It's Selected Or Not!
        private boolean selected;
        //Point Id
        private int id;
        //The Id Of The NextPoint It Connect
        private int nextId;
        //The Position of Default Point View
        private int defaultX;
        private int defaultY;
        //The Position of Selected Point View
        private int selectedX;
        private int selectedY;

        /**
         * nextId starts equal to id, which hasNextId reads as the end of the chain.
         */
        public PointInfo(int id,int defaultX,int defaultY,int selectedX,int selectedY) {
            this.id = id;
            nextId = id;
            this.defaultX = defaultX;
            this.defaultY = defaultY;
            this.selectedX = selectedX;
            this.selectedY = selectedY;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isNotSelected() {
            return !isSelected();
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getId() {
            return id;
        }

        public int getDefaultX() {
            return defaultX;
        }

        public int getDefaultY() {
            return defaultY;
        }

        public int getSelectedX() {
            return selectedX;
        }

        public int getSelectedY() {
            return selectedY;
        }

        /**
         * Line endpoints use the centre of the selected bitmap, i.e. its top-left corner plus the
         * selected radius.
         */
        public int getCenterX(){
            return selectedX + selectedBitmapRadius;
        }

        public int getCenterY() {
            return selectedY + selectedBitmapRadius;
        }

        public boolean hasNextId() {
            return !(nextId==id);
        }

        public int getNextId(){
            return nextId;
        }

        public void setNextId(int nextId) {
            this.nextId = nextId;
        }

        /**
         * The hit area is the middle half of the selected bitmap on each axis, bounds excluded;
         * with diameter 150 and selectedX 189, x must lie strictly between 226 and 301.
         */
        public boolean isInMyPlace(int x, int y) {
            boolean isInX = (x > selectedX+(selectedBitmapDiameter/4)&&x < selectedX+(selectedBitmapDiameter*3/4));
            boolean isInY = (y > selectedY+(selectedBitmapDiameter/4)&&y < selectedY+(selectedBitmapDiameter*3/4));
            boolean flag = true;
            if(!isInX || !isInY)
                flag = false;
            return flag;
        }
    }

    //Setting Wrong Pic & Color!
    public void setWrongPic() {
        // Replaces the selected-point bitmap and line colour for the pattern on screen; finishDraw
        // and the delayed DELAY_REFRESH task both restore the normal ones.
        selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wrong_remind);
        whiteLinePaint.setColor(getResources().getColor(R.color.line_wrong));
        invalidate();
    }

    //Return as the Rule You Set!
    public String getReturnString() {
        // Returns the ids in selection order, e.g. "01258", or an empty string when fewer than
        // minNeeding points were joined. finishDraw empties lockString, so this must be read
        // before the reset.
        if(lockString.length() >= minNeeding)
            return lockString.toString();
        return "";
    }
}
