/*
 * Draws a scanning guide as a custom Android view: an oval bitmap overlay plus a cross of rings,
 * dots and a moving pink dot, whose dots fill in as the scan's reached positions grow. Setup runs
 * in order: setDeviceWidthHeight scales virtual sizes to the screen and precomputes dot positions,
 * the host sets the oval's top and bottom rows, and afterViewSet or onSizeChanged sizes the oval.
 * updateScannerCanvas stores each new scanner state, moves the pink dot and schedules onDraw.
 * onDraw then reads that state and the app-wide camera, processor, goal and setting services to
 * pick what to draw. The draw helpers share one Paint, setting its color and style before each
 * shape.
 */
package com.talterel.android.facecameraapp.headscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.DeviceCameraService;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.facecameraapp.globalresources.MyLog;
import com.talterel.android.facecameraapp.globalresources.SessionManagerData;
import com.talterel.android.facecameraapp.globalresources.SessionManagerService;
import com.talterel.android.facecameraapp.globalresources.SettingService;
import com.talterel.android.library.DepthCameraState;
import com.talterel.android.library.HeadProcessorState;
import com.talterel.android.library.HeadScannerScanningState;
import com.talterel.android.library.HeadScannerSettings;
import com.talterel.android.library.HeadScannerState;
import com.talterel.android.library.HeadScannerTrackingState;

import java.util.ArrayList;

public class ScannerCanvas extends View {

    /**
     * Colors for the moving dot, the not-ready oval tint and the unfilled gray dot sets.
     */
    private static final int DARK_PINK_COLOR = Color.parseColor("#C2198D"); //"#C2198D"
    private static final int RED_COLOR = Color.parseColor("#FF0000"); //"#FF0000"
    private static final int GRAY_COLOR = Color.parseColor("#E7E6E6"); //#E7E6E6

    /**
     * Sizes in virtual-screen units; setDeviceWidthHeight multiplies each by realScreenRatio to
     * get pixels, so with a ratio of 0.5 the ring radius becomes 15 and the stroke 5.
     */
    private static final float VIRTUAL_STROKE_WIDTH = 10.0f;
    private static final float VIRTUAL_CIRCLE_RADIUS = 30.0f;

    private static final float VIRTUAL_SPACE = 25.0f; //the space between dots
    private static final int VIRTUAL_DOT_RADIUS = 25;
    private static final float VIRTUAL_DOT_RADIUS_MIDDLE = 20.0f;
    private static final float VIRTUAL_DOT_RADIUS_SMALL = 15.0f;

    private static final float VIRTUAL_DOT_RADIUS_270SCAN = 33.0f;

    /**
     * Angles in degrees reached at the outermost horizontal and vertical dot; the cosine of each
     * dot's share of this angle narrows it, as if the dots were drawn on a cylinder.
     */
    private static final int VIRTUAL_DOT_MAX_ANGLE = 65; //65
    private static final int VIRTUAL_DOT_MAX_ANGLE_V = 60; //60

    private static final float VIRTUAL_SPACE_V = 15.0f; //the space between dots

    private static final int GREEN_COLOR = Color.parseColor("#00B050");
    private static final int BEEP_DURATION_MS = 50;
    private static final int TONE_TYPE = 44;

    private int deviceWidth, deviceHeight;
    /**
     * Row of the idle guide, at 44% of the screen height; the vertical dot positions are also
     * computed around it.
     */
    private int centerY;
    /**
     * Row of the scanning bar, placed low enough that the upper vertical dots fit above it.
     */
    private int barY;
    /**
     * Current pixel offsets of the moving dot from the bar centre, horizontal and vertical, set in
     * updateScannerCanvas.
     */
    private float ringOffsetToCenter = 0;
    private float ringOffsetToCenterV = 0;
    /**
     * Distances from the centre to the end caps, positive horizontally and negative vertically
     * because the top cap lies above the row; filled in by calculateCylindricalDotPosition.
     */
    private float ringFromCenterMaxLength;
    private float ringFromCenterMaxLengthV;
    private int ovalTopPosition;
    private int ovalBottomPosition;

    private int ovalWidth;
    private int ovalHeight;
    /**
     * Dots per side, not counting end caps; calculateCylindricalDotPosition adds this many entries
     * to each position list.
     */
    private int halfDotSetNum = 7; //number of dots on each side of the center
    private int halfDotSetNumV = 2;

    private float strokeWidth;
    private float circleRadius;
    private float smallDotRadius;
    private float bigDotRadius;
    private int middleDotRadius;
    private float spacingBetweenDots;
    private float spacingBetweenDotsHorizontal;

    private float realScreenRatio; //the ratio of real screen compared to screen on 1600 and 2560
    private float headOvalScale;

    private int pinkDotFromCenterPosition;


    /**
     * Shared by every draw helper; each helper sets color and style first, while the stroke width
     * is set once per onDraw.
     */
    Paint paint = new Paint();
    /**
     * Loaded at construction; updateHeadOvalBounds casts it to BitmapDrawable to read its pixel
     * size, so the resource must be a bitmap.
     */
    Drawable headOval = getResources().getDrawable(R.drawable.head_oval, null);

    /**
     * dynamicDotMin, dynamicDotMax and dynamicDotVMax hold the last filled-dot counts; a count
     * differing from them plays a beep and replaces them, so each change beeps once instead of
     * every frame.
     */
    private int dynamicDotMin = 0;
    private int dynamicDotMax = 0;
    private int dynamicDotVMin = 0;
    private int dynamicDotVMax = 0;
    private int dynamicDot = 0;
    private int dynamicDotV = 0;

    /**
     * Horizontal width factors and centre x values, index 0 nearest the ring; dotXPositionLeft
     * mirrors dotXPosition about center.
     */
    private final ArrayList<Float> dotWidthScale = new ArrayList<>();
    private final ArrayList<Integer> dotXPosition = new ArrayList<>();
    private final ArrayList<Integer> dotXPositionLeft = new ArrayList<>();

    /**
     * Vertical height factors and centre y values computed around this.centerY; dotYPosition runs
     * upward and dotYPositionBottom downward.
     */
    private final ArrayList<Float> dotHeightScale = new ArrayList<>();
    private final ArrayList<Integer> dotYPosition = new ArrayList<>();
    private final ArrayList<Integer> dotYPositionBottom = new ArrayList<>();

    /**
     * Horizontal centre of every shape, plus the bar's inset and length, all set in
     * setDeviceWidthHeight.
     */
    private float center;
    private float barLeft;
    private float barLength;
    /**
     * Rebuilt on each updateHeadOvalBounds call.
     */
    HeadOvalSize headOvalSize;
    /**
     * Latest non-null state from updateScannerCanvas; onDraw draws nothing state-specific while it
     * is null.
     */
    HeadScannerState scannerState;
    /**
     * Must be set before a scanning state arrives, since updateScannerCanvas increments a counter
     * on it.
     */
    SessionManagerData data;


    /**
     * Each constructor chains to the three-argument form; layout values stay zero until
     * setDeviceWidthHeight runs.
     */
    public ScannerCanvas(Context context) {
        this(context, null);
    }

    public ScannerCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Computes the layout metrics for the given screen size and returns the bottom line of the dot area.
    public int setDeviceWidthHeight(int deviceWidth, int deviceHeight) {
        // The deviceWidth / 16 and deviceWidth / 8 divisions are integer divisions: for a width of
        // 1080, barLeft is 67, barLength is 7 * 135 = 945 and center is 540.
        this.deviceWidth = deviceWidth;
        this.deviceHeight = deviceHeight;

        barLeft = deviceWidth / 16;
        barLength = 7 * (deviceWidth / 8);
        center = deviceWidth / 2;

        float baseWidth = GlobalResources.VIRTUAL_SCREEN_WIDTH;
        float baseHeight = GlobalResources.VIRTUAL_SCREEN_HEIGHT;
        float deviceRatio = (float) deviceWidth / deviceHeight;
        float baseRatio = baseWidth / baseHeight;
        // Scales by the axis that limits the fit: a screen wider than the base aspect scales by
        // height, otherwise by width, so the scaled layout fits both dimensions.
        if (deviceRatio > baseRatio) {
            realScreenRatio = deviceHeight / baseHeight;
        } else {
            realScreenRatio = deviceWidth / baseWidth;
        }

        circleRadius = VIRTUAL_CIRCLE_RADIUS * realScreenRatio;
        strokeWidth = VIRTUAL_STROKE_WIDTH * realScreenRatio;
        // Provisional value; calculateCylindricalDotPosition replaces it with the end-cap
        // distance.
        ringFromCenterMaxLength = (deviceWidth / 2) - circleRadius - barLeft;
        smallDotRadius = VIRTUAL_DOT_RADIUS_SMALL * realScreenRatio;
        bigDotRadius = VIRTUAL_DOT_RADIUS * realScreenRatio;
        // Truncated to int so dot sizes are whole pixels; it uses the same base radius as
        // bigDotRadius.
        middleDotRadius = (int) (VIRTUAL_DOT_RADIUS * realScreenRatio);
        spacingBetweenDots = VIRTUAL_SPACE_V * realScreenRatio;
        spacingBetweenDotsHorizontal = VIRTUAL_SPACE * realScreenRatio;

        // Leaves room above the bar for the upper vertical dots: the margin plus halfDotSetNumV
        // dot diameters, halfDotSetNumV + 1 gaps and three ring radii. At a ratio of 1 that block
        // is 2 * 25 * 2 + 15 * 3 + 30 * 3 = 235 pixels past the margin.
        barY = (int) (MainActivity.globalResources.activityWrapperService.getDimension(R.dimen.activity_vertical_margin) + middleDotRadius * 2 * halfDotSetNumV + spacingBetweenDots * (halfDotSetNumV + 1) + circleRadius * 3);
        // The returned line adds the same block and margin again below barY, e.g. barY + 235 +
        // margin at a ratio of 1, marking the lower edge of the bar area for the caller.
        int ovalBottomLine = (int) (barY + middleDotRadius * 2 * halfDotSetNumV + spacingBetweenDots * (halfDotSetNumV + 1) + circleRadius * 3 + MainActivity.globalResources.activityWrapperService.getDimension(R.dimen.activity_vertical_margin));
        // E.g. 1056 on a 2400-pixel screen; it must be set before calculateCylindricalDotPosition,
        // which measures the vertical dots from it.
        centerY = (int) (deviceHeight * 0.44);

        calculateCylindricalDotPosition();

        return ovalBottomLine;
    }

    /**
     * Called after the view is laid out; refreshes the head oval bounds.
     */
    public void afterViewSet() {
        // The bounds use the device size and oval rows, so those must be set before this call.
        this.updateHeadOvalBounds();
    }


    /**
     * Top and bottom pixel rows for the oval bounds, read on the next updateHeadOvalBounds; both
     * stay 0 until set.
     */
    public void setOvalTopPosition(int topLine) {
        this.ovalTopPosition = topLine;
    }
    public void setOvalBottomPosition(int bottomLine) {this.ovalBottomPosition = bottomLine; }

    /**
     * Each dot's width is its cosine factor times the diameter, and each centre lies one
     * half-width, one gap and the next half-width past the previous one. So the gaps between dot
     * edges stay constant while the dots narrow toward the ends.
     */
    private void calculateCylindricalDotPosition() {
        dotWidthScale.add(1.0f);

        // Index 0 sits just outside the ring and its stroke: at a ratio of 1 with center 540, 540
        // + 30 + 10 + 25 + 25 = 630, and the left one is at 450.
        dotXPosition.add((int) (center + circleRadius + strokeWidth + spacingBetweenDotsHorizontal + middleDotRadius));
        dotXPositionLeft.add((int) (center - circleRadius - strokeWidth - spacingBetweenDotsHorizontal - middleDotRadius));

        for (int i = 1; i < halfDotSetNum; i++) {
            // For i = 1 of 7 the angle is 65 / 7, about 9.3 degrees, giving a factor near 0.987,
            // so x1 = 630 + 25 + 25 + 25 * 0.987, truncated to 704.
            dotWidthScale.add((float) Math.cos(i * 1.0 / halfDotSetNum * VIRTUAL_DOT_MAX_ANGLE / 180.0 * Math.PI));
            dotXPosition.add((int) (dotXPosition.get(i - 1) + middleDotRadius * dotWidthScale.get(i - 1) + spacingBetweenDotsHorizontal + middleDotRadius * dotWidthScale.get(i)));
            dotXPositionLeft.add((int) (dotXPositionLeft.get(i - 1) - middleDotRadius * dotWidthScale.get(i - 1) - spacingBetweenDotsHorizontal - middleDotRadius * dotWidthScale.get(i)));
        }

        dotHeightScale.add(1.0f);

        // Vertical dots use the smaller vertical gap: at a ratio of 1 and centerY 1056 the first
        // upper dot is at 1056 - 30 - 10 - 15 - 25 = 976 and the first lower one at 1136.
        dotYPosition.add((int) (centerY - circleRadius - strokeWidth - spacingBetweenDots - middleDotRadius));
        dotYPositionBottom.add((int) (centerY + circleRadius + strokeWidth + spacingBetweenDots + middleDotRadius));

        for (int i = 1; i < halfDotSetNumV; i++) {
            // With two dots per side, i = 1 gives 30 degrees and a factor of about 0.866, so the
            // second upper dot lands near 976 - 25 - 15 - 21.65, truncated to 914.
            dotHeightScale.add((float) Math.cos(i * 1.0 / halfDotSetNumV * VIRTUAL_DOT_MAX_ANGLE_V / 180.0 * Math.PI));
            dotYPosition.add((int) (dotYPosition.get(i - 1) - middleDotRadius * dotHeightScale.get(i - 1) - spacingBetweenDots - middleDotRadius * dotHeightScale.get(i)));
            dotYPositionBottom.add((int) (dotYPositionBottom.get(i - 1) + middleDotRadius * dotHeightScale.get(i - 1) + spacingBetweenDots + middleDotRadius * dotHeightScale.get(i)));
        }

        // Same x that drawCylindricalDotsSet uses for the right cap, so a horizontal fraction of 1
        // puts the moving dot on that cap.
        ringFromCenterMaxLength = (int) (-center + dotXPosition.get(halfDotSetNum - 1) + middleDotRadius * dotWidthScale.get(halfDotSetNum - 1) + spacingBetweenDotsHorizontal + circleRadius * dotWidthScale.get(halfDotSetNum - 1));
        // Measured from centerY up to the top cap, so the value is negative and a positive
        // vertical fraction moves the moving dot upward.
        ringFromCenterMaxLengthV = (int) (-centerY + dotYPosition.get(halfDotSetNumV - 1) - middleDotRadius * dotHeightScale.get(halfDotSetNumV - 1) - spacingBetweenDots - circleRadius * dotHeightScale.get(halfDotSetNumV - 1));
    }

    public void setHeadScannerData(SessionManagerData data) {
        this.data = data;
    }

    /**
     * Null states are ignored and leave the previous state in place; every accepted state
     * recomputes the oval bounds, rereading the camera field of view.
     */
    public void updateScannerCanvas(HeadScannerState scannerState) {
        if (scannerState != null) {
            this.scannerState = scannerState;
            this.updateHeadOvalBounds();

            switch (scannerState.getStateType()) {

                case SCANNING:
                    HeadScannerScanningState scanningState = (HeadScannerScanningState) scannerState;

                    // Counts once per state update at exactly 0, so repeated states at 0 keep
                    // adding.
                    if (scanningState.targetProgress == 0) {
                        data.dotDownCounter += 1;
                    }
                    // Progress 0 to 4 drives the horizontal offset and 4 to 8 the vertical one;
                    // outside its range the mapping returns 0. Progress 0.5 gives x = -0.5,
                    // halfway to the left cap; progress 5 gives y = 1, which times the negative
                    // vertical length moves the dot fully up.
                    float x = mapTargetProgressToProgressPercentage(scanningState.targetProgress);
                    float y = -mapTargetProgressToProgressPercentage(scanningState.targetProgress - 4);
                    ringOffsetToCenter = ringFromCenterMaxLength * x;
                    ringOffsetToCenterV = ringFromCenterMaxLengthV * y;
                    break;
                default:

                    break;
            }

            // postInvalidate schedules onDraw and may be called off the UI thread.
            this.postInvalidate();
        }
    }

    //allow package calls to refresh manually
    void redraw() {
        this.postInvalidate();
    }

    /**
     * Sizes the oval from the camera's field of view and the screen, then sets the drawable's
     * bounds from ovalTopPosition, clamped at ovalBottomPosition with the bitmap's proportions
     * kept.
     */
    private void updateHeadOvalBounds() {

        BitmapDrawable bitmapImage = (BitmapDrawable) headOval;
        float oh = bitmapImage.getBitmap().getHeight();
        float ow = bitmapImage.getBitmap().getWidth();

        // Width is normalised to 1 and height holds the bitmap's height-to-width ratio, which
        // later converts the oval height into a width.
        headOvalSize = new HeadOvalSize(0.5f, 0.5f, 1, 1 / ow * oh);

        if (headOvalSize != null) {

            float scannerBottomHeight = MainActivity.globalResources.activityWrapperService.getDimension(R.dimen.scanner_bottom_height);

            float angleWidth = MainActivity.globalResources.deviceCameraService.getCameraFOV(DeviceCameraService.FOV_Type.HORIZONTAL);
            float angleHeight = MainActivity.globalResources.deviceCameraService.getCameraFOV(DeviceCameraService.FOV_Type.VERTICAL);

            // The vertical field of view is used unless both values are below 1.1, in which case
            // the horizontal one is taken.
            float fovValue = angleHeight;
            boolean fovNotSupport = angleHeight < 1.1 & angleWidth < 1.1;
            if (fovNotSupport) {
                fovValue = angleWidth;
            }

            //setting head oval size
            int oHeight = 0, oWidth = 0;
            // If a 4:3 area (width / 0.75) plus the bottom panel fits the height, the size derives
            // from that area, otherwise from the height above the panel. A width of 1080 gives
            // 1440; with a field-of-view value of 1.0 the height is round(200 / 350 * 1440) = 823,
            // and a bitmap ratio of 1.25 makes the width round(823 / 1.25) = 658.
            if ((((double) deviceWidth) / 0.75 + scannerBottomHeight) < deviceHeight) {
                oWidth = (int) (((double) deviceWidth) / 0.75);
                oHeight = Math.round(200.0f * fovValue / 350.0f * oWidth);
                oWidth = Math.round(oHeight / headOvalSize.height);
            } else {
                oHeight = Math.round(200.0f * fovValue / 350.0f * (deviceHeight - scannerBottomHeight));
                oWidth = Math.round(oHeight / headOvalSize.height);
            }

            MyLog.log("oval width: " + oWidth + "  height:" + oHeight + "  fov:" + fovValue);

            ovalWidth = oWidth;
            ovalHeight = oHeight;

            // The same fit test picks the vertical centre fraction: the middle of the area above
            // the panel, or the screen's middle (0.5).
            if ((((double) deviceWidth) / 0.75 + scannerBottomHeight) < deviceHeight) {
                headOvalSize.y = (deviceHeight - scannerBottomHeight) / 2.0f / (float) deviceHeight;
            } else {
                headOvalSize.y = deviceHeight / 2.0f / (float) deviceHeight;
            }
            // Centres horizontally since x is 0.5: with width 1080 and oval width 658 the left
            // edge is 540 - 329 = 211.
            int left = Math.round(deviceWidth * headOvalSize.x) - oWidth / 2;
            int top = ovalTopPosition;

            // Past the bottom row, the height is cut to fit and the width rescaled from the
            // bitmap's size. E.g. top 300, bottom 1000 and a computed height of 823 give a height
            // of 700. While both rows are still 0, any positive height takes this branch and ends
            // up zero.
            if (top + oHeight > ovalBottomPosition) {
                ovalHeight = ovalBottomPosition - top;
                ovalWidth = (int) (ovalHeight * 1.0 / oh * ow);
                headOval.setBounds(deviceWidth / 2 - ovalWidth / 2, top, deviceWidth / 2 + ovalWidth / 2, ovalBottomPosition);
            } else {
                headOval.setBounds(left, top, left + oWidth, top + oHeight);
            }

        }

    }

    /**
     * Recomputes the oval on a size change; the bounds use the device size stored by
     * setDeviceWidthHeight, not w and h.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateHeadOvalBounds();
        MyLog.log("barLength: " + barLength);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the rings use this width; filled shapes ignore it.
        paint.setStrokeWidth(strokeWidth);
        // The idle guide is drawn before the early returns below, so it stays visible while the
        // camera is disconnected or connecting and while the processor is busy.
        if (MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.TRACK_FACE)) {
            this.drawDot(canvas, centerY, bigDotRadius, Color.WHITE);
            this.drawRing(canvas, center, centerY, circleRadius, GRAY_COLOR);
            this.drawCylindricalDotsSet(canvas, centerY, GRAY_COLOR);
            if (MainActivity.globalResources.settingService.getScanningMode().equals(SettingService.ScanningMode.DEGREE270EXT)) {
                this.drawCylindricalDotsSetVertical(canvas, centerY, GRAY_COLOR);
            }
        }

        //check for states which require no draw
        DepthCameraState.StateType cameraState = MainActivity.globalResources.depthCameraService.getDepthCameraState().getStateType();

        if (cameraState.equals(DepthCameraState.StateType.DISCONNECTED) || cameraState.equals(DepthCameraState.StateType.CONNECTING)) {
            return;
        }

        HeadProcessorState procState = MainActivity.globalResources.headProcessorService.getHeadProcessorState();

        if (procState.getStateType().equals(HeadProcessorState.StateType.PROCESSING)) {
            return;
        }

        if (scannerState == null) {
            return;
        }

        switch (scannerState.getStateType()) {
            case TRACKING:

                // Under the face-tracking goal the oval shows only once a face position is
                // available: green when ready to scan, red otherwise.
                if (MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.TRACK_FACE)) {
                    HeadScannerTrackingState trackingState = (HeadScannerTrackingState) scannerState;
                    if (trackingState.facePosition != HeadScannerTrackingState.FacePosition.NOT_AVAILABLE) {
                        if (trackingState.facePosition == HeadScannerTrackingState.FacePosition.READY_TO_SCAN) {
                            headOval.setTint(Color.GREEN);
                        } else {
                            headOval.setTint(RED_COLOR);
                        }
                        headOval.draw(canvas);
                    }
                }
                break;

            case SCANNING:
                if (MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.SCAN_FACE)) {

                    HeadScannerScanningState scanningState = (HeadScannerScanningState) scannerState;
                    // During scanning the oval is drawn only for the back camera, and the dot bar
                    // only once the countdown reaches 0.
                    if (MainActivity.globalResources.settingService.getCameraChoice().equals(SettingService.CameraChoice.BACKCAMERA))
                        headOval.draw(canvas);
                    if (scanningState.countDown == 0) {

                        this.drawDot(canvas, barY, bigDotRadius, GREEN_COLOR);
                        this.drawRing(canvas, center, barY, circleRadius, GRAY_COLOR);
                        this.drawCylindricalDotsSet(canvas, barY, GRAY_COLOR); //invoke it before filled dots. So the filled dots will be in the top
                        this.drawCylindricalFilledDots(canvas, GREEN_COLOR, scanningState);
                        // The vertical column here follows headScannerSettings, while the idle
                        // guide above follows settingService.
                        if (MainActivity.globalResources.headScannerSettings.getScanningMode().equals(HeadScannerSettings.ScanningMode.SCANNING_270_EXT)) {
                            this.drawCylindricalDotsSetVertical(canvas, barY, GRAY_COLOR);
                            this.drawCylindricalFilledDotsVertically(canvas, GREEN_COLOR, scanningState);
                        }
                        // Drawn last so the moving dot stays above the filled and gray dots.
                        this.drawMovingDot(canvas, DARK_PINK_COLOR, scanningState.targetProgress); //Dark Pink Color: C2198D
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Fills the ellipse inside a w by h box centred at (cenX, cenY); w / 2 and h / 2 are integer
     * divisions, so a width of 45 spans 22 pixels on each side.
     */
    private void drawOval(Canvas canvas, int cenX, int cenY, int w, int h, int color, Paint.Style paintStyle) {
        RectF rectF = new RectF(cenX - w / 2, cenY - h / 2, cenX + w / 2, cenY + h / 2);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawOval(rectF, paint);
    }

    /**
     * Strokes an arc of the same box without joining it to the centre; Canvas.drawArc takes
     * degrees, clockwise from the positive x axis.
     */
    private void drawArc(Canvas canvas, int cenX, int cenY, int w, int h, float startAngle, float sweepAngle, int color) {
        RectF rectF = new RectF(cenX - w / 2, cenY - h / 2, cenX + w / 2, cenY + h / 2);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
    }

    /**
     * Always centred horizontally on center; only the row, size and color vary.
     */
    private void drawDot(Canvas canvas, int cenY, float dotRadius, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(center, cenY, dotRadius, paint);
    }

    /**
     * Draws an outline only, with the stroke width set in onDraw.
     */
    private void drawRing(Canvas canvas, float centerX, float centerY, float circleRadius, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(centerX, centerY, circleRadius, paint);
    }

    /**
     * Draws a flat row of equal small dots at a pitch of one gap plus one diameter, then a ring
     * and a white big dot at each end. At a ratio of 1 the first right dot is at 540 + 30 + 10 +
     * 15 + 15 = 610 and the pitch is 45.
     */
    private void drawDotsSet(Canvas canvas, int centerY, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < halfDotSetNum; i++) {
            //The first term is to make the dot set exterior to main circle; the second term is to put the first dot exterior to the first term;
            //the third term is to specify the position of the other dots on both sides of the center dot.
            canvas.drawCircle(center + circleRadius + strokeWidth + spacingBetweenDots + smallDotRadius + (spacingBetweenDots + 2 * smallDotRadius) * i, centerY, smallDotRadius, paint);

            canvas.drawCircle(center - circleRadius - strokeWidth - spacingBetweenDots - smallDotRadius - (spacingBetweenDots + 2 * smallDotRadius) * i, centerY, smallDotRadius, paint);

        }

        // One pitch past the last dot plus the radius difference: the last dot is at 880 and the
        // cap at 610 + 7 * 45 + 15 = 940, so the gap to the cap edge equals the dot gap.
        this.drawRing(canvas, center + circleRadius + strokeWidth + spacingBetweenDots + smallDotRadius + (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNum + (circleRadius - smallDotRadius), centerY, circleRadius, color);

        this.drawRing(canvas, center - circleRadius - strokeWidth - spacingBetweenDots - smallDotRadius - (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNum - (circleRadius - smallDotRadius), centerY, circleRadius, color);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(center + circleRadius + strokeWidth + spacingBetweenDots + smallDotRadius + (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNum + (circleRadius - smallDotRadius), centerY, bigDotRadius, paint);

        canvas.drawCircle(center - circleRadius - strokeWidth - spacingBetweenDots - smallDotRadius - (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNum - (circleRadius - smallDotRadius), centerY, bigDotRadius, paint);

    }

    /**
     * Draws the precomputed cylindrical row on any given row, so one layout serves both the idle
     * guide at centerY and the bar at barY; dots keep full height and are narrowed by their width
     * factor.
     */
    private void drawCylindricalDotsSet(Canvas canvas, int centerY, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        double angle = VIRTUAL_DOT_MAX_ANGLE / 180.0 * Math.PI;

        for (int i = 0; i < halfDotSetNum; i++) {
            this.drawOval(canvas, dotXPosition.get(i), centerY, (int) (middleDotRadius * 2 * dotWidthScale.get(i)), middleDotRadius * 2, color, Paint.Style.FILL);
            this.drawOval(canvas, dotXPositionLeft.get(i), centerY, (int) (middleDotRadius * 2 * dotWidthScale.get(i)), middleDotRadius * 2, color, Paint.Style.FILL);
        }

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Caps sit past the last dot at the same spacing and are flattened by cos(65 degrees),
        // about 0.42: a ring radius of 30 gives 25 by 60 pixels. The (int) cast applies to
        // circleRadius before doubling.
        this.drawOval(canvas, (int) (dotXPosition.get(halfDotSetNum - 1) + middleDotRadius * dotWidthScale.get(halfDotSetNum - 1) + spacingBetweenDotsHorizontal + circleRadius * dotWidthScale.get(halfDotSetNum - 1)), centerY, (int) (circleRadius * 2 * Math.cos(angle)), (int) circleRadius * 2, color, Paint.Style.FILL);
        this.drawOval(canvas, (int) (dotXPositionLeft.get(halfDotSetNum - 1) - middleDotRadius * dotWidthScale.get(halfDotSetNum - 1) - spacingBetweenDotsHorizontal - circleRadius * dotWidthScale.get(halfDotSetNum - 1)), centerY, (int) (circleRadius * 2 * Math.cos(angle)), (int) circleRadius * 2, color, Paint.Style.FILL);
    }

    /**
     * Vertical form of drawDotsSet: the column is centred on center, with dots below and above the
     * given row.
     */
    private void drawDotsSetVertical(Canvas canvas, int centerY, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < halfDotSetNumV; i++) {
            //The first term is to make the dot set exterior to main circle; the second term is to put the first dot exterior to the first term;
            //the third term is to specify the position of the other dots on both sides of the center dot.
            canvas.drawCircle(center, centerY + circleRadius + strokeWidth + spacingBetweenDots + smallDotRadius + (spacingBetweenDots + 2 * smallDotRadius) * i, smallDotRadius, paint);
            canvas.drawCircle(center, centerY - circleRadius - strokeWidth - spacingBetweenDots - smallDotRadius - (spacingBetweenDots + 2 * smallDotRadius) * i, smallDotRadius, paint);
        }


        this.drawRing(canvas, center, centerY + circleRadius + strokeWidth + spacingBetweenDots + smallDotRadius + (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNumV + (circleRadius - smallDotRadius), circleRadius, color);


        this.drawRing(canvas, center, centerY - circleRadius - strokeWidth - spacingBetweenDots - smallDotRadius - (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNumV - (circleRadius - smallDotRadius), circleRadius, color);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(center, centerY + circleRadius + strokeWidth + spacingBetweenDots + smallDotRadius + (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNumV + (circleRadius - smallDotRadius), bigDotRadius, paint);

        canvas.drawCircle(center, centerY - circleRadius - strokeWidth - spacingBetweenDots - smallDotRadius - (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNumV - (circleRadius - smallDotRadius), bigDotRadius, paint);

    }

    /**
     * The y lists were built around this.centerY, so adding centerY - this.centerY moves the
     * column to the given row: with a row of 400 and this.centerY 1056, an entry of 976 is drawn
     * at 320, 80 pixels above the row.
     */
    private void drawCylindricalDotsSetVertical(Canvas canvas, int centerY, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        double angle = VIRTUAL_DOT_MAX_ANGLE_V / 180.0 * Math.PI;

        for (int i = 0; i < halfDotSetNumV; i++) {
            this.drawOval(canvas, (int) center, dotYPosition.get(i) + centerY - this.centerY, middleDotRadius * 2, (int) (middleDotRadius * 2 * dotHeightScale.get(i)), color, Paint.Style.FILL);
            this.drawOval(canvas, (int) center, dotYPositionBottom.get(i) + centerY - this.centerY, middleDotRadius * 2, (int) (middleDotRadius * 2 * dotHeightScale.get(i)), color, Paint.Style.FILL);
        }

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Caps are flattened by cos(60 degrees), so a ring radius of 30 gives 60 by 30 pixels.
        this.drawOval(canvas, (int) center, (int) (dotYPosition.get(halfDotSetNumV - 1) + centerY - this.centerY - middleDotRadius * dotHeightScale.get(halfDotSetNumV - 1) - spacingBetweenDots - circleRadius * dotHeightScale.get(halfDotSetNumV - 1)), (int) circleRadius * 2, (int) (circleRadius * 2 * Math.cos(angle)), color, Paint.Style.FILL);
        this.drawOval(canvas, (int) center, (int) (centerY - this.centerY + dotYPositionBottom.get(halfDotSetNumV - 1) + middleDotRadius * dotHeightScale.get(halfDotSetNumV - 1) + spacingBetweenDots + circleRadius * dotHeightScale.get(halfDotSetNumV - 1)), (int) circleRadius * 2, (int) (circleRadius * 2 * Math.cos(angle)), color, Paint.Style.FILL);
    }

    /**
     * Flat form of drawCylindricalFilledDots: fills the reached dots on each side and the end dot
     * once an edge equals -1 or 1.
     */
    private void drawFilledDots(Canvas canvas, int filledColor, HeadScannerScanningState scanningState) {
        paint.setColor(filledColor);
        paint.setStyle(Paint.Style.FILL);

        int rightFilledRingNum = mapCurrentToDotNum(scanningState.currentMaxPosition, halfDotSetNum);
        int leftFilledRingNum = mapCurrentToDotNum(scanningState.currentMinPosition, halfDotSetNum);

        if (leftFilledRingNum != dynamicDotMin) {
            dynamicDotMin = leftFilledRingNum;
            MainActivity.globalResources.soundService.playSound("shortbeep", 1);
        }
        if (rightFilledRingNum != dynamicDotMax) {
            dynamicDotMax = rightFilledRingNum;
            MainActivity.globalResources.soundService.playSound("shortbeep", 1);
        }

        // leftFilledRingNum is zero or negative; i runs from it + 1 up to 0 and each negative i
        // steps one pitch further left, so -3 fills the three dots nearest the ring.
        for (int i = leftFilledRingNum + 1; i <= 0; i++) {
            canvas.drawCircle(center - circleRadius - strokeWidth - spacingBetweenDotsHorizontal - smallDotRadius + (spacingBetweenDotsHorizontal + 2 * smallDotRadius) * i, barY, smallDotRadius, paint);

        }
        for (int i = 0; i < rightFilledRingNum; i++) {
            canvas.drawCircle(center + circleRadius + strokeWidth + spacingBetweenDotsHorizontal + smallDotRadius + (spacingBetweenDotsHorizontal + 2 * smallDotRadius) * i, barY, smallDotRadius, paint);

        }

        if (scanningState.currentMinPosition == -1) {
            canvas.drawCircle(center - circleRadius - strokeWidth - spacingBetweenDotsHorizontal - smallDotRadius - (spacingBetweenDotsHorizontal + 2 * smallDotRadius) * halfDotSetNum - (circleRadius - smallDotRadius), barY, bigDotRadius, paint);
        }
        if (scanningState.currentMaxPosition == 1) {

            canvas.drawCircle(center + circleRadius + strokeWidth + spacingBetweenDotsHorizontal + smallDotRadius + (spacingBetweenDotsHorizontal + 2 * smallDotRadius) * halfDotSetNum + (circleRadius - smallDotRadius), barY, bigDotRadius, paint);
        }

    }

    /**
     * Fills, over the gray row, the dots up to the scan's current minimum and maximum positions,
     * each a fraction of the side length in [-1, 1]; values beyond that range would index past the
     * dot lists.
     */
    private void drawCylindricalFilledDots(Canvas canvas, int filledColor, HeadScannerScanningState scanningState) {
        paint.setColor(filledColor);
        paint.setStyle(Paint.Style.FILL);

        // With seven dots per side, a maximum of 0.5 gives 3 filled dots and a minimum of -0.5
        // gives -3.
        int rightFilledRingNum = mapCurrentToDotNum(scanningState.currentMaxPosition, halfDotSetNum);
        int leftFilledRingNum = mapCurrentToDotNum(scanningState.currentMinPosition, halfDotSetNum);

        // A change in either side's count plays one short beep and stores the new count; a count
        // that shrinks beeps too.
        if (leftFilledRingNum != dynamicDotMin) {
            dynamicDotMin = leftFilledRingNum;
            MainActivity.globalResources.soundService.playSound("shortbeep", 1);
        }
        if (rightFilledRingNum != dynamicDotMax) {
            dynamicDotMax = rightFilledRingNum;
            MainActivity.globalResources.soundService.playSound("shortbeep", 1);
        }

        for (int i = leftFilledRingNum + 1; i <= 0; i++) {
            // -i turns the non-positive loop index into a list index, so a count of -7 fills
            // indices 6 down to 0.
            this.drawOval(canvas, dotXPositionLeft.get(-i), barY, (int) (middleDotRadius * 2 * dotWidthScale.get(-i)), middleDotRadius * 2, filledColor, Paint.Style.FILL);
        }
        for (int i = 0; i < rightFilledRingNum; i++) {
            this.drawOval(canvas, dotXPosition.get(i), barY, (int) (middleDotRadius * 2 * dotWidthScale.get(i)), middleDotRadius * 2, filledColor, Paint.Style.FILL);
        }

        double angle = VIRTUAL_DOT_MAX_ANGLE / 180.0 * Math.PI;
        // The caps fill only when an edge equals -1 or 1 exactly.
        if (scanningState.currentMinPosition == -1) {
            this.drawOval(canvas, (int) (dotXPositionLeft.get(halfDotSetNum - 1) - middleDotRadius * dotWidthScale.get(halfDotSetNum - 1) - spacingBetweenDotsHorizontal - circleRadius * dotWidthScale.get(halfDotSetNum - 1)), barY, (int) (circleRadius * 2 * Math.cos(angle)), (int) circleRadius * 2, filledColor, Paint.Style.FILL);
        }
        if (scanningState.currentMaxPosition == 1) {

            this.drawOval(canvas, (int) (dotXPosition.get(halfDotSetNum - 1) + middleDotRadius * dotWidthScale.get(halfDotSetNum - 1) + spacingBetweenDotsHorizontal + circleRadius * dotWidthScale.get(halfDotSetNum - 1)), barY, (int) (circleRadius * 2 * Math.cos(angle)), (int) circleRadius * 2, filledColor, Paint.Style.FILL);
        }

    }

    /**
     * Flat vertical form: fills dots above the bar up to the maximum and below it down to the
     * minimum; only the upward count beeps.
     */
    private void drawFilledDotsVertically(Canvas canvas, int filledColor, HeadScannerScanningState scanningState) {
        paint.setColor(filledColor);
        paint.setStyle(Paint.Style.FILL);

        int upFilledRingNum = mapCurrentToDotNum(scanningState.currentMaxPositionV, halfDotSetNumV);
        int downFilledRingNum = mapCurrentToDotNum(scanningState.currentMinPositionV, halfDotSetNumV);

        if (upFilledRingNum != dynamicDotVMax) {
            dynamicDotVMax = upFilledRingNum;
            MainActivity.globalResources.soundService.playSound("shortbeep", 1);
        }

        // Each negative i moves the dot one pitch further below the bar.
        for (int i = downFilledRingNum + 1; i <= 0; i++) {
            canvas.drawCircle(center, barY + circleRadius + strokeWidth + spacingBetweenDots + smallDotRadius - (spacingBetweenDots + 2 * smallDotRadius) * i, smallDotRadius, paint);
        }
        for (int i = 0; i < upFilledRingNum; i++) {
            canvas.drawCircle(center, barY - circleRadius - strokeWidth - spacingBetweenDots - smallDotRadius - (spacingBetweenDots + 2 * smallDotRadius) * i, smallDotRadius, paint);
        }

        if (scanningState.currentMinPositionV == -1) {
            canvas.drawCircle(center, barY + circleRadius + strokeWidth + spacingBetweenDots + smallDotRadius + (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNumV + (circleRadius - smallDotRadius), bigDotRadius, paint);
        }
        if (scanningState.currentMaxPositionV == 1) {

            canvas.drawCircle(center, barY - circleRadius - strokeWidth - spacingBetweenDots - smallDotRadius - (spacingBetweenDots + 2 * smallDotRadius) * halfDotSetNumV - (circleRadius - smallDotRadius), bigDotRadius, paint);
        }


    }

    /**
     * Fills the vertical column over the gray one, upward from currentMaxPositionV and downward
     * from currentMinPositionV, each a fraction of two dots. A maximum of 0.6 gives int(1.2) = 1
     * upper dot; a minimum of -1 gives -2, both lower dots plus the bottom cap.
     */
    private void drawCylindricalFilledDotsVertically(Canvas canvas, int filledColor, HeadScannerScanningState scanningState) {
        paint.setColor(filledColor);
        paint.setStyle(Paint.Style.FILL);

        int upFilledRingNum = mapCurrentToDotNum(scanningState.currentMaxPositionV, halfDotSetNumV);
        int downFilledRingNum = mapCurrentToDotNum(scanningState.currentMinPositionV, halfDotSetNumV);

        // Only the upward count plays a beep; dynamicDotVMax holds the last one.
        if (upFilledRingNum != dynamicDotVMax) {
            dynamicDotVMax = upFilledRingNum;
            MainActivity.globalResources.soundService.playSound("shortbeep", 1);
        }

        for (int i = downFilledRingNum + 1; i <= 0; i++) {
            // barY - centerY moves entries computed around centerY onto the bar row.
            this.drawOval(canvas, (int) center, barY - centerY + dotYPositionBottom.get(-i), middleDotRadius * 2, (int) (middleDotRadius * 2 * dotHeightScale.get(-i)), filledColor, Paint.Style.FILL);
        }
        for (int i = 0; i < upFilledRingNum; i++) {
            this.drawOval(canvas, (int) center, barY - centerY + dotYPosition.get(i), middleDotRadius * 2, (int) (middleDotRadius * 2 * dotHeightScale.get(i)), filledColor, Paint.Style.FILL);
        }

        double angle = VIRTUAL_DOT_MAX_ANGLE_V / 180.0 * Math.PI;
        if (scanningState.currentMinPositionV == -1) {
            this.drawOval(canvas, (int) center, (int) (barY - centerY + dotYPositionBottom.get(halfDotSetNumV - 1) + middleDotRadius * dotHeightScale.get(halfDotSetNumV - 1) + spacingBetweenDots + circleRadius * dotHeightScale.get(halfDotSetNumV - 1)), (int) circleRadius * 2, (int) (circleRadius * 2 * Math.cos(angle)), filledColor, Paint.Style.FILL);
        }
        if (scanningState.currentMaxPositionV == 1) {

            this.drawOval(canvas, (int) center, (int) (barY - centerY + dotYPosition.get(halfDotSetNumV - 1) - middleDotRadius * dotHeightScale.get(halfDotSetNumV - 1) - spacingBetweenDots - circleRadius * dotHeightScale.get(halfDotSetNumV - 1)), (int) circleRadius * 2, (int) (circleRadius * 2 * Math.cos(angle)), filledColor, Paint.Style.FILL);
        }
    }

    /**
     * Progress up to 4 moves the dot along the bar by ringOffsetToCenter; past 4 it moves on the
     * vertical column, so only one offset applies at a time.
     */
    private void drawMovingDot(Canvas canvas, int color, float protractorNum) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        if (protractorNum <= 4) {
            canvas.drawCircle(center + ringOffsetToCenter, barY, middleDotRadius, paint);
        }else {
            canvas.drawCircle(center, barY + ringOffsetToCenterV , middleDotRadius, paint);
        }
    }


    /**
     * Maps a target progress in the range [0, 4] to a signed offset in the range [-1, 1].
     */
    private float mapTargetProgressToProgressPercentage(float curNum) {
        // Traces a triangle wave over [0, 4]: 0 maps to 0, 1 to -1, 2 to 0, 3 to 1 and 4 back to
        // 0, taking the dot to the left end, across to the right and back. The maxNum * curNum /
        // maxNum terms reduce to curNum, so 2.5 gives 0.5; inputs outside [0, 4] give 0.
        float result = 0;
        float maxNum = 4;
        float minNum = 0;
        if (curNum <= maxNum/4 & curNum >= minNum) {
            result = -maxNum*curNum/maxNum;
        } else if (curNum <= maxNum/4*3 & curNum > maxNum/4) {
            result = (maxNum*curNum)/maxNum - maxNum/2;
        } else if (curNum <= maxNum & curNum > (maxNum/4*3)) {
            result = maxNum - (maxNum*curNum/maxNum);
        }

        return result;
    }

    /**
     * Scales an edge fraction by the dot count and truncates toward zero on both sides, so -0.45
     * with 7 dots gives -3 and 0.99 gives 6; only exactly -1 or 1 reaches the full count.
     */
    private int mapCurrentToDotNum(float currentEdge, float halfDotSetNum) {
        int result;
        if (currentEdge < 0) {
            result = -(int) (-currentEdge * halfDotSetNum);
        } else {
            result = (int) (currentEdge * halfDotSetNum);
        }
        return result;
    }

    /**
     * x and y are centre positions as fractions of the screen; width is 1 and height is the
     * bitmap's height-to-width ratio.
     */
    class HeadOvalSize {
        float x;
        float y;
        float width;
        float height;

        public HeadOvalSize(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
