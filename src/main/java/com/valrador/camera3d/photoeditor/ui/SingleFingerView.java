/*
 * Lets one finger move, turn, scale or remove a single child view inside a framed area. resetPara
 * sets the child's size and clears mPlaced, so the next layout centres it. After that, onLayout
 * places the child at mLeft/mTop, which drag and resize update directly; the turn is kept as the
 * child's own rotation. dispatchDraw paints the frame and handles turned with the child.
 * onTouchEvent maps each touch back into the child's unturned frame to pick a gesture on
 * ACTION_DOWN, and that mode then steers ACTION_MOVE and ACTION_UP.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valrador.camera3d.photoeditor.EditorMsgManager;

/**
 * Holds one paster or text view (its child with id R.id.view) over the photo and lets one finger
 * edit it: drag the view to move it, drag the handle at its lower right corner to turn and scale it,
 * tap the handle at its upper left corner to remove it (message 22 for a paster, 23 for a text).
 * Tapping a text opens the input dialog. The child keeps its place as left/top inside this view,
 * its size as its own width/height and its turn as its rotation.
 */
public class SingleFingerView extends FrameLayout {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ROTATE_SCALE = 2;
    private static final int MODE_DELETE = 3;
    /**
     * resetPara gives the child this share of the available width.
     */
    private static final float SHARE_OF_WIDTH = 0.4f;

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of both handle circles, 12 dp. It also sets the hit zone (1.5 radii), the move
     * threshold (half a radius) and the smallest size that resize accepts.
     */
    private final float mHandleRadius;
    private View mView;
    /**
     * False until onLayout has centred the child after resetPara; while false, the next layout
     * with a non-zero width centres it again.
     */
    private boolean mPlaced;
    /**
     * onLayout applies these again after FrameLayout's own layout, so a dragged position survives
     * later layout passes.
     */
    private int mLeft;
    private int mTop;

    /**
     * The mStart fields below record the child as it was on ACTION_DOWN, so each move is computed
     * from the start and does not build up step by step.
     */
    private int mMode = MODE_NONE;
    /**
     * Set once the finger strays more than half a handle radius from the down point; a drag on a
     * text without it counts as a tap.
     */
    private boolean mMoved;
    private float mDownX;
    private float mDownY;
    private int mStartLeft;
    private int mStartTop;
    private int mStartWidth;
    private int mStartHeight;
    private float mStartRotation;
    private float mStartAngle;
    private float mStartDistance;

    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        mHandleRadius = 12 * density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(density);
        mFramePaint.setColor(0xffffffff);
        mDeletePaint.setColor(0xffe04040);
        mHandlePaint.setColor(0xff0dacff);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mView = findViewById(com.valrador.loginsdk.R.id.view);
    }

    /**
     * Sizes the child for a picture of width x height: 40% of this view's width (of the screen
     * before layout), keeping the picture's aspect, centred.
     */
    public void resetPara(int width, int height) {
        if (mView == null || width <= 0 || height <= 0) {
            return;
        }
        // Before the first layout getWidth is 0, so the screen width is used. For example, a room
        // of 1080 px gives w = 432, and a 4:3 picture then gives h = 324.
        int room = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int w = Math.max(1, Math.round(room * SHARE_OF_WIDTH));
        int h = Math.max(1, Math.round((float) w * height / width));
        LayoutParams lp = (LayoutParams) mView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mView.setLayoutParams(lp);
        // The rotation is cleared and mPlaced reset, so the child starts upright and centred on
        // the next layout.
        mView.setRotation(0);
        mPlaced = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mView == null) {
            return;
        }
        int w = mView.getMeasuredWidth();
        int h = mView.getMeasuredHeight();
        // Centring waits until this view has a width; later layouts reuse mLeft/mTop, so a moved
        // child stays where it was dragged.
        if (!mPlaced && getWidth() > 0) {
            mLeft = (getWidth() - w) / 2;
            mTop = (getHeight() - h) / 2;
            mPlaced = true;
        }
        mView.layout(mLeft, mTop, mLeft + w, mTop + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn until the child has been laid out.
        if (mView == null || mView.getWidth() == 0) {
            return;
        }
        canvas.save();
        // Turning the canvas about the child's centre makes the frame and handles follow the
        // turned child, while the rect and circles are given in unturned coordinates.
        canvas.rotate(mView.getRotation(), centerX(), centerY());
        canvas.drawRect(mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom(), mFramePaint);
        canvas.drawCircle(mView.getLeft(), mView.getTop(), mHandleRadius, mDeletePaint);
        canvas.drawCircle(mView.getRight(), mView.getBottom(), mHandleRadius, mHandlePaint);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every gesture is taken from the children, so the child itself never gets touches; text
        // is edited through the input dialog instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mView == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                mDownX = x;
                mDownY = y;
                // Hit tests run in the child's unturned frame, so the handles can be compared with
                // its plain left/top and right/bottom corners.
                float[] local = toChild(x, y);
                // The delete handle is tested first and the body last, so where the zones overlap
                // on a small child, delete wins.
                if (near(local, mView.getLeft(), mView.getTop())) {
                    mMode = MODE_DELETE;
                } else if (near(local, mView.getRight(), mView.getBottom())) {
                    mMode = MODE_ROTATE_SCALE;
                    mStartWidth = mView.getWidth();
                    mStartHeight = mView.getHeight();
                    mStartRotation = mView.getRotation();
                    // Angle and distance are measured from the child's centre, so a later move
                    // gives the rotation as a difference of angles and the scale as a ratio of
                    // distances.
                    mStartAngle = angle(x, y);
                    mStartDistance = distance(x, y);
                } else if (local[0] >= mView.getLeft() && local[0] <= mView.getRight()
                        && local[1] >= mView.getTop() && local[1] <= mView.getBottom()) {
                    mMode = MODE_DRAG;
                    mStartLeft = mLeft;
                    mStartTop = mTop;
                } else {
                    mMode = MODE_NONE;
                    // Returning false on ACTION_DOWN means this view gets no further events of
                    // that gesture.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // At density 2 the radius is 24 px, so a move of more than 12 px in x or y marks
                // the gesture as moved; the flag is not cleared until the next down.
                if (Math.abs(x - mDownX) > mHandleRadius / 2 || Math.abs(y - mDownY) > mHandleRadius / 2) {
                    mMoved = true;
                }
                if (mMode == MODE_DRAG) {
                    // Example: a start of (100, 50) and a finger shift of (+30, -10) gives (130,
                    // 40) before moveTo clamps it.
                    moveTo(mStartLeft + Math.round(x - mDownX), mStartTop + Math.round(y - mDownY));
                } else if (mMode == MODE_ROTATE_SCALE && mStartDistance > 0) {
                    // Example: down 100 px right of the centre, now 150 px below it gives scale
                    // 1.5; a 200x100 child becomes 300x150 and turns 90 degrees past its start
                    // rotation.
                    float scale = distance(x, y) / mStartDistance;
                    mView.setRotation(mStartRotation + angle(x, y) - mStartAngle);
                    resize(Math.round(mStartWidth * scale), Math.round(mStartHeight * scale));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Removal needs the finger to lift still inside the delete zone, so sliding off
                // the handle cancels it; the message sent depends on whether the child is an
                // EditText.
                if (mMode == MODE_DELETE && near(toChild(x, y), mView.getLeft(), mView.getTop())) {
                    EditorMsgManager.sendMsgWithArg1(mView instanceof EditText ? EditorMsgManager.MSG_CLOSE_TEXT : EditorMsgManager.MSG_CLOSE_PASTER, 0);
                } else if (mMode == MODE_DRAG && !mMoved && mView instanceof EditText) {
                    EditorInputDialog.show(getContext(), ((EditText) mView).getText().toString());
                }
                mMode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;
        }
        return true;
    }

    /** Moves the child's upper left corner to (left, top), keeping its centre inside this view. */
    private void moveTo(int left, int top) {
        int w = mView.getWidth();
        int h = mView.getHeight();
        // The centre stays inside this view: with a view 600 wide and a child 200 wide, left is
        // kept between -100 and 500.
        mLeft = Math.max(-w / 2, Math.min(left, getWidth() - w / 2));
        mTop = Math.max(-h / 2, Math.min(top, getHeight() - h / 2));
        mView.layout(mLeft, mTop, mLeft + w, mTop + h);
        invalidate();
    }

    /** New size around the same centre. */
    private void resize(int w, int h) {
        // A size narrower than two radii or shorter than one radius is ignored, and the child
        // keeps its current size; later moves still scale from the start size.
        if (w < 2 * mHandleRadius || h < mHandleRadius) {
            return;
        }
        // The centre is read before anything changes, so the child grows or shrinks about the same
        // point. For example, a centre of (300, 200) and a new size of 160x80 give left 220 and
        // top 160.
        float cx = centerX();
        float cy = centerY();
        mLeft = Math.round(cx - w / 2f);
        mTop = Math.round(cy - h / 2f);
        LayoutParams lp = (LayoutParams) mView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mView.setLayoutParams(lp);
        // Measuring and laying out here shows the new size at once, without waiting for the layout
        // pass that setLayoutParams requests.
        mView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        mView.layout(mLeft, mTop, mLeft + w, mTop + h);
        invalidate();
    }

    private float centerX() {
        return (mView.getLeft() + mView.getRight()) / 2f;
    }

    private float centerY() {
        return (mView.getTop() + mView.getBottom()) / 2f;
    }

    /** A point of this view in the child's unturned frame. */
    private float[] toChild(float x, float y) {
        // Rotating by minus the child's rotation undoes its turn. With the child turned 90
        // degrees, a point right of the centre maps to one above it.
        double r = Math.toRadians(-mView.getRotation());
        float dx = x - centerX();
        float dy = y - centerY();
        return new float[] { (float) (centerX() + dx * Math.cos(r) - dy * Math.sin(r)),
                (float) (centerY() + dx * Math.sin(r) + dy * Math.cos(r)) };
    }

    private boolean near(float[] p, float x, float y) {
        // The hit zone reaches 1.5 radii from a handle's centre, so it is larger than the drawn
        // circle.
        return Math.hypot(p[0] - x, p[1] - y) <= mHandleRadius * 1.5f;
    }

    private float angle(float x, float y) {
        // With screen y pointing down, atan2 grows clockwise, the same direction as
        // View.setRotation.
        return (float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - centerX(), y - centerY());
    }
}
