/*
 * Shows one image, static or animated, in a view that the user can pan, pinch-zoom and fling. Each
 * frame is drawn through a Matrix built from a shared Transform. setImage installs an image, or
 * defers it while a scale animation runs, and updateBaseTransform derives fitScale, minimumScale
 * and maxScale from the view size and the rotated image size. onTouchEvent feeds the gesture and
 * scale detectors, shifts the translation on drags and, on release, either starts a fling
 * animation or calls animateToBounds to pull gaps back. All animators write into transform and
 * call invalidate, and cancelAnimations stops and clears all five animator fields.
 */
package app.pager;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.application.CloudApplication;

import e.a.a.a.c.j0.geometry.Motion;
import e.a.a.a.c.j0.geometry.Point2;
import app.animation.AnimatedImageData;
import app.animation.BitmapData;
import app.animation.GridBitmapData;
import app.util.Utilities;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZoomImageView extends View {

    /**
     * These names are only keys inside PropertyValuesHolder values. The animators are built
     * without a target object, so the update listeners read each value back with getAnimatedValue
     * under the same key.
     */
    private final static String PROPERTY_TRANSLATION_X = "PROPERTY_TRANSLATION_X";
    private final static String PROPERTY_TRANSLATION_Y = "PROPERTY_TRANSLATION_Y";
    private final static String PROPERTY_SCALE_X = "PROPERTY_SCALE_X";
    private final static String PROPERTY_SCALE_Y = "PROPERTY_SCALE_Y";

    /**
     * updateBaseTransform resets this to fitScale, and setMinimumScale can override it. Drags pan
     * only while scaleX is above it, and animateToBounds snaps any scale below 1.2 times it back
     * to it.
     */
    public float minimumScale = 1.f;  // 최소 scale, 개별 이미지에서 설정할 수 있음
    /**
     * This is the smaller of the width and height fit ratios against the rotated bitmap size. For
     * example, a 1080x1920 view and a 4000x3000 image at rotation 0 give 1080/4000 = 0.27 and
     * 1920/3000 = 0.64, so 0.27.
     */
    public float fitScale = 1.f; // 최대 한 화면에 이미지가 들어오도록하는 scale값
    /**
     * updateBaseTransform sets this to fitScale * 10, and reset() puts it back to 1.
     */
    public float maxScale = 1.f; // 최대 scale값, fitScale * 10

    public BitmapData imageData;
    /**
     * This is a fade-in multiplier on transform.alpha. setImage sets it to 0 when fitToScreen is
     * true, and each onDraw adds 0.1 while it is below 1.
     */
    public float alphaProgress = 1.f;

    // 직전 이벤트의 포인터 개수
    public int pointerCount = 0;

    //최근 전송 받은 소스이미지 회전값와 뷰 회전값 기억하고 있어야 함.
    public int viewRotation = 0; //이미지의 현재 회전값
    /**
     * updateBaseTransform copies this into transform.rotation. setImage keeps the earlier value
     * when the previous image was not loaded and animate is true.
     */
    public float rotationDegrees = 0.f; //이미지의 현재 회전각도

    // fling 방향과 이동거리 계산에 사용
    public Motion flingHelper = new Motion();

    public OnGestureListener gestureListener;
    /**
     * When a release moves past touchSlop while the image is zoomed, this listener receives the
     * edge directions from getBoundEvents together with the two scroll flags.
     */
    public OnBoundEventListener boundListener;

    /**
     * When this is false, onTouchEvent still passes events to gestureDetector but consumes the
     * rest without panning, and centerImage and alignToBounds return at once.
     */
    public boolean zoomEnabled = false;

    /**
     * updateBaseTransform rebuilds this only when it and focusPoint are both already non-null. The
     * rebuilt length is divided by scaleX.
     */
    public Motion pivot = null;
    /**
     * This is where the gesture started. It is re-based to the centroid whenever the pointer count
     * switches between one and several, and on release it is compared with currentPoint against
     * touchSlop.
     */
    public Point2 downPoint = new Point2();
    /**
     * This holds the position from the previous move, used to get the per-move pan delta. The
     * value (-1, -1) is a marker meaning the pan step for this move is skipped.
     */
    public Point2 pendingDelta = new Point2();
    /**
     * This is the latest single-pointer position, or the centroid of all pointers during a
     * multi-touch move.
     */
    public Point2 currentPoint = new Point2();
    /**
     * This is SystemClock.elapsedRealtime at ACTION_DOWN. The release time minus this value gives
     * velocityTime in milliseconds.
     */
    public long lastDownTime;

    // touch이벤트에서 업데이트 좌표
    // 매번 이벤트 발생때마다 객체를 생성해서 전달하는 경우 성능이슈가 발생한다고 판단
    // 지속적으로 사용하는 객체는 재사용하기 위해 멤버 추가
    public Point2 touchPoint = new Point2();

    public Point2 focusPoint;
    /**
     * updateBaseTransform sets this to the rebuilt pivot length, and reset() returns it to 1.
     */
    public float pivotScale = 1.f;

    /**
     * Defines whether view should handle touch events or not.
     */
    public boolean touchActive = true;

    /**
     * Field initializers run after super(context), so getContext() already returns the view's
     * context when both detectors are built.
     */
    public ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ZoomScaleListener(this));
    public GestureDetector gestureDetector = new GestureDetector(getContext(), new ZoomGestureListener(this));

    /**
     * This is the paging slop in pixels. A release closer than this to downPoint is treated as a
     * tap-like release, not a swipe.
     */
    public int touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();


    /**
     * These are recomputed on each ACTION_DOWN. A flag is false when the scaled image overhangs
     * both view edges on that axis, and both flags are handed to boundListener on release.
     */
    public boolean canScrollHorizontally = true;
    public boolean canScrollVertically = true;


    /**
     * Fling, bounds, align and reset animations all share this one interpolator.
     */
    public final androidx.interpolator.view.animation.FastOutSlowInInterpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();

    /**
     * Each field holds the most recent animator of its kind. The isXAnimating checks need the
     * field to be non-null and running, and cancelAnimations cancels each one and sets it to null.
     */
    public ValueAnimator alignAnimator;
    public ValueAnimator resetAnimator;
    public ValueAnimator flingAnimator;
    public ValueAnimator boundsAnimator;
    public ValueAnimator scaleAnimator;

    /**
     * onDraw uses xdpi and ydpi to turn pixel travel into inches for the velocities in
     * getBoundEvents.
     */
    public DisplayMetrics displayMetrics = null;
    /**
     * This is the alpha used in the last draw. onDraw compares it with the new value to decide
     * whether to ask for another frame.
     */
    public float alpha = 1.f;

    /**
     * These hold the image size from the last successful updateBaseTransform. Zero means there is
     * no earlier size, so preserveFocus falls back to centering.
     */
    public int lastSourceWidth;
    public int lastSourceHeight;

    // scale 애니메이션 중에 전달된 이미지를 보관
    public PendingImage pendingImage = null;

    /**
     * Holds the arguments of a setImage call that arrived while scaleAnimator was running.
     */
    public static class PendingImage {
        public BitmapData imageData;
        public boolean fitToScreen;
        public boolean animate;
    }

    /**
     * The image center on screen is translate plus half the unrotated image size. Scale and
     * rotation are applied about that center in onDraw, and alpha is multiplied by alphaProgress.
     */
    public static class Transform {
        public float translateX;
        public float translateY;
        public float scaleX;
        public float scaleY;
        public float rotation = 0.f; //이미지 뷰에 회전 각도
        public float alpha = 1.f;
    }

    /**
     * translate, scale, rotate
     */
    public Transform transform;

    /**
     * Both objects are reused on every onDraw, so drawing a frame allocates no new Matrix or
     * Paint.
     */
    public final Matrix matrix = new Matrix();
    public final Paint paint = new Paint();

    /**
     * Long-press detection is turned off on the gesture detector. Anti-aliasing and bitmap
     * filtering smooth the scaled drawing, and the display metrics come from the application's
     * resources.
     */
    public ZoomImageView(Context context) {
        super(context);
        gestureDetector.setIsLongpressEnabled(false);
        transform = new Transform();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        displayMetrics = CloudApplication.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * When viewRotation is an odd multiple of 90, width and height swap. For example, 270 % 180 =
     * 90, so the image width is returned, and -90 behaves the same through Math.abs. The result is
     * 0 with no image and -1 for angles that are not multiples of 90.
     */
    private int getRotatedImageViewHeight() {

        if (!hasImage()) return 0;

        if (Math.abs(viewRotation) % 180 == 0) {
            return imageData.getHeight();

        } else if (Math.abs(viewRotation) % 180 == 90) {
            return imageData.getWidth();

        } else {
            return -1;
        }
    }

    /**
     * This uses the same swap rule as the height helper above, but for the on-screen horizontal
     * extent before scaling.
     */
    private int getRotatedImageViewWidth() {

        if (!hasImage()) return 0;

        if (Math.abs(viewRotation) % 180 == 0) {
            return imageData.getWidth();

        } else if (Math.abs(viewRotation) % 180 == 90) {
            return imageData.getHeight();

        } else {
            return -1;
        }
    }

    /**
     * This uses the same rotation rule as getRotatedImageViewHeight. updateBaseTransform uses it
     * for the vertical fit ratio.
     */
    private int getRotatedBitmapHeight() {
        if (!hasImage()) return 0;

        if (Math.abs(viewRotation) % 180 == 0) {
            return imageData.getHeight();

        } else if (Math.abs(viewRotation) % 180 == 90) {
            return imageData.getWidth();

        } else {
            return -1;
        }
    }

    /**
     * This gives the rotated width used for the horizontal fit ratio in updateBaseTransform.
     */
    private int getRotatedBitmapWidth() {

        if (!hasImage()) return 0;

        // This one reads viewRotation, like the other rotated-size helpers.
        if (Math.abs(viewRotation) % 180 == 0) {

            return imageData.getWidth();

        } else if (Math.abs(viewRotation) % 180 == 90) {

            return imageData.getHeight();

        } else {

            return -1;

        }
    }

    /**
     * Computes the fit scale, then either centers the image or keeps its on-screen center and size
     * across a change of source resolution. With no valid image, or a zero dimension, it only
     * invalidates and leaves transform and the scale limits as they were.
     */
    public final void updateBaseTransform(boolean preserveFocus) {
        if (!hasImage()) {
            invalidate();
            return;
        }

        int w = imageData.getWidth();
        int h = imageData.getHeight();
        if (w == 0 || h == 0) {
            invalidate();
            return;
        }

        float imageHalfWidth = w * 0.5f;
        float imageHalfHeight = h * 0.5f;

        // 정해진 View사이즈가 없으면(최초생성 시 크기가 0임, 화면 가로세로 사이즈가 됨)
        int width = getMeasuredWidth() == 0 ? Utilities.getScreenWidth() : getMeasuredWidth();
        int height = getMeasuredHeight() == 0 ? Utilities.getScreenHeight() : getMeasuredHeight();

        // 전체화면 가로기준 비율, 세로기준 비율
        float fitRatioWidth = (float) width / getRotatedBitmapWidth();
        // Each ratio divides the view size by the rotated bitmap size, so a 90-degree image is
        // fitted using its swapped dimensions.
        float fitRatioHeight = (float) height / getRotatedBitmapHeight();

        // 가로 세로 비율 중 최소값 기준으로 스케일값 설정
        float scale = Math.min(fitRatioWidth, fitRatioHeight);
        // Centering puts the image center at the view center. With a 1080-wide view and a
        // 4000-wide image, translateX = 540 - 2000 = -1460, and scaling about the center then
        // shrinks the image around x = 540.
        if (!preserveFocus) {
            transform.translateX = width * 0.5f - imageHalfWidth;
            transform.translateY = height * 0.5f - imageHalfHeight;
            transform.scaleX = scale;
            transform.scaleY = scale;
        } else {
            // 이전 소스 크기에서의 화면상 크기와 중심 위치를 새 소스 크기에 맞게 유지한다.
            int oldWidth = lastSourceWidth;
            int oldHeight = lastSourceHeight;

            // With no earlier size, which happens for the first image or after reset, the image is
            // centered as in the branch above.
            if (!(oldWidth > 0 && oldHeight > 0)) {
                transform.translateX = width * 0.5f - imageHalfWidth;
                transform.translateY = height * 0.5f - imageHalfHeight;
                transform.scaleX = scale;
                transform.scaleY = scale;
            } else {
                float oldHalfWidth = oldWidth * 0.5f;
                float oldHalfHeight = oldHeight * 0.5f;
                // The ratio keeps the on-screen size unchanged when the source resolution changes.
                // For example, a 500-wide source at scale 2 fills 1000 px. A new 2000-wide source
                // gives a ratio of 0.25, a scale of 0.5, and again 1000 px.
                float changeRatioWidth = oldWidth / (float) w;
                float changeRatioHeight = oldHeight / (float) h;

                float oldScaleX = transform.scaleX;
                float oldScaleY = transform.scaleY;

                float newScaleX = oldScaleX * changeRatioWidth;
                float newScaleY = oldScaleY * changeRatioHeight;

                // The old center is the old translate plus the old half size. The new translate is
                // set so that the new half size lands on that same center.
                float oldCenterX = transform.translateX + oldHalfWidth;
                float oldCenterY = transform.translateY + oldHalfHeight;

                transform.translateX = oldCenterX - imageHalfWidth;
                transform.translateY = oldCenterY - imageHalfHeight;

                transform.scaleX = newScaleX;
                transform.scaleY = newScaleY;

                // The pivot runs from focusPoint to the new image center. Its length is divided by
                // the new scaleX, and pivotScale takes that value.
                if (pivot != null && focusPoint != null) {
                    Point2 viewCenter = new Point2(transform.translateX + imageHalfWidth, transform.translateY + imageHalfHeight);
                    pivot = new Motion(focusPoint, viewCenter);
                    pivot.length = pivot.length * (1f / transform.scaleX);
                    pivotScale = pivot.length;
                }
            }
        }

        // The size is stored so that the next preserveFocus call can compare old and new
        // resolutions.
        lastSourceWidth = w;
        lastSourceHeight = h;

        // Every call that gets this far resets minimumScale to fitScale, which replaces any value
        // from setMinimumScale.
        fitScale = scale;
        minimumScale = fitScale;
        maxScale = fitScale * 10;

        // The drawn rotation comes from rotationDegrees, which setImage chose.
        transform.rotation = rotationDegrees;

        invalidate();
    }

    /**
     * Animations are cancelled before the image is released, so no update listener keeps writing
     * into transform for a released image. After this, onDraw draws nothing.
     */
    public void recycle() {
        cancelAnimations();
        if (imageData != null) {
            imageData.recycle();
        }
        imageData = null;

        invalidate();
    }



    //Rotate를 한 이미지를 센터 정렬할 수 있도록 함.
    public void centerImage() {


        if (!zoomEnabled) {

            return;

        }

        // The earlier reset animation is cancelled so that two animators do not write into
        // transform at the same time.
        if (resetAnimator != null) {

            resetAnimator.cancel();

            resetAnimator = null;
        }

        // The target translate uses the unrotated image size, because translate places the
        // unrotated image and rotation is applied about its center.
        float newTranslationX = (getMeasuredWidth() - imageData.getWidth()) * 0.5f;
        float newTranslationY = (getMeasuredHeight() - imageData.getHeight()) * 0.5f;
        float newScale = fitScale;

        resetAnimator = createTransformAnimator(newTranslationX, newTranslationY, newScale, newScale);

        resetAnimator.start();
    }

    /**
     * cancel() stops further updates, and setting each field to null makes the matching
     * isXAnimating check return false.
     */
    public final void cancelAnimations() {

        if (alignAnimator != null) {

            alignAnimator.cancel();

            alignAnimator = null;

        }

        if (resetAnimator != null) {

            resetAnimator.cancel();

            resetAnimator = null;

        }

        if (flingAnimator != null) {

            flingAnimator.cancel();

            flingAnimator = null;
        }

        if (boundsAnimator != null) {

            boundsAnimator.cancel();

            boundsAnimator = null;
        }

        if (scaleAnimator != null) {

            scaleAnimator.cancel();

            scaleAnimator = null;
        }
    }



    /**
     * An image counts only when it is non-null and isValid() returns true. The size getters and
     * the rotation helpers return 0 otherwise.
     */
    public final boolean hasImage() {
        return imageData != null && imageData.isValid();
    }

    public BitmapData getImageData() {
        return imageData;
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    /**
     * setImage copies the image data's rotation into both this field and viewRotation.
     */
    public int sourceRotation = 0; // 소스이미지 원래의 회전값(장치 지향모드 및 exif 정보 반영됨)
    public int getSourceOriginalRotation() {
        return sourceRotation;
    }

    public int getViewDefaultRotation() {

        return viewRotation;

    }

    /**
     * This is the unrotated source width, or 0 without a valid image.
     */
    public int getSourceBitmapWidth() {

        if (!hasImage()) return 0;

        return imageData.getWidth();

    }

    public int getSourceBitmapHeight() {

        if (!hasImage()) return 0;

        return imageData.getHeight();

    }

    /**
     * This is true while any of the five animators is running.
     */
    public boolean isAnimating() {
        return isTransitioning() || isBoundsAnimating() || isScaleAnimating() || isFlingAnimating();
    }


    public boolean isBoundsAnimating() {

        return boundsAnimator != null && boundsAnimator.isRunning();

    }

    public boolean isScaleAnimating() {

        return scaleAnimator != null && scaleAnimator.isRunning();

    }

    public boolean isFlingAnimating() {

        return flingAnimator != null && flingAnimator.isRunning();

    }

    /**
     * This is true with no image. Otherwise the scale must be within 0.1 of fitScale and both
     * translations within 1 px of the centered translation. setImage uses it to skip animation.
     */
    public boolean isCentered() {
        if (transform == null) {
            return true;
        }

        // 대상 이미지를 중심으로 view영역으로 이동시킬 좌표구함.
        if (imageData == null) {
            return true;
        }

        float newTranslationX = (getMeasuredWidth() - imageData.getWidth()) * 0.5f;
        float newTranslationY = (getMeasuredHeight() - imageData.getHeight()) * 0.5f;

        float translationX = transform.translateX;
        float translationY = transform.translateY;

        // For example, with fitScale 0.27 a current scale of 0.35 differs by 0.08 and still counts
        // as fitted. The non-short-circuit & evaluates all three tests.
        boolean isScaleFit = (Math.abs(transform.scaleX - fitScale) < 0.1f);
        boolean isEqualTranslationX = Math.abs(translationX - newTranslationX) < 1;
        boolean isEqualTranslationY = Math.abs(translationY - newTranslationY) < 1;

        return isScaleFit & isEqualTranslationX & isEqualTranslationY;

    }

    /**
     * While an align or reset animation is running, onTouchEvent skips both panning and its
     * release handling.
     */
    public boolean isTransitioning() {
        return isAlignAnimating() || isResetAnimating();
    }


    public final boolean isAlignAnimating() {
        return alignAnimator != null && alignAnimator.isRunning();
    }

    public final boolean isResetAnimating() {

        return resetAnimator != null && resetAnimator.isRunning();

    }

    /**
     * Returns the view to its initial state for reuse. It releases the image, clears the gesture
     * points, flags and scale limits, and zeroes the transform scale. Listeners, fitScale and the
     * scroll flags are left unchanged.
     */
    public void reset() {

        if (imageData != null) {
            imageData.recycle();
        }

        imageData = null;

        minimumScale = 1.f;

        maxScale = 1.f;

        sourceRotation = 0;

        viewRotation = 0;

        rotationDegrees = 0.f;

        downPoint.x = 0;
        downPoint.y = 0;

        pendingDelta.x = 0;
        pendingDelta.y = 0;

        currentPoint.x = 0;
        currentPoint.y = 0;

        pointerCount = 0;

        alphaProgress = 1.f;

        zoomEnabled = false;

        pivot = null;

        focusPoint = null;

        pendingImage = null;

        pivotScale = 1.f;

        lastDownTime = 0;

        touchActive = true;

        lastSourceWidth = 0;

        lastSourceHeight = 0;

        alpha = 1.f;

        matrix.reset();

        paint.setAlpha(255);

        transform.translateX = 0;

        transform.translateY = 0;

        transform.scaleX = 0;

        transform.scaleY = 0;

        transform.alpha = 1.f;

        transform.rotation = 0;

    }

    /**
     * Nothing is drawn without a valid image. The matrix and paint are rebuilt each frame from
     * transform and alphaProgress.
     */
    @Override
    public void onDraw(final Canvas canvas) {

        super.onDraw(canvas);

        if (imageData == null || !imageData.isValid()) {
            return;
        }


        // The pre-operations act on a point in reverse order. The image center is first moved to
        // the origin, then scaled, rotated, shifted by translate and moved back by half the size.
        // For a 4000x3000 image with translate (-1460, -540), the center (2000, 1500) lands at
        // (540, 960).
        matrix.setTranslate(imageData.getWidth() * 0.5f, imageData.getHeight() * 0.5f);

        matrix.preTranslate(transform.translateX, transform.translateY);

        matrix.preRotate(transform.rotation, 0, 0);

        matrix.preScale(transform.scaleX, transform.scaleY, 0, 0);

        matrix.preTranslate(-imageData.getWidth() * 0.5f, -imageData.getHeight() * 0.5f);


        // 투명도 처리
        float alphaValue = transform.alpha * alphaProgress;
        // The fade advances 0.1 per drawn frame, so going from 0 takes about ten frames.
        if (alphaProgress < 1.f) {
            alphaProgress += 0.1f;
        }

        paint.setAlpha((int) (alphaValue * 255));


        // 그리기. draw()가 true를 반환하면 다음 프레임을 요청한다.
        if (imageData.draw(canvas, matrix, paint)) {
            postInvalidateOnAnimation();
        }


        // While alpha keeps changing, each draw asks for another, so the fade goes on even when
        // nothing else invalidates.
        if (Math.abs(alpha - alphaValue) > 0.01f) {
            alpha = alphaValue;
            invalidate();
        }
    }

    /**
     * The gesture detector sees every event first, and if it consumes one, nothing else runs.
     * Otherwise events are consumed without effect when zoom is off or there is no image, and
     * false is returned while a reset animation runs or the current touch started during one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (gestureDetector.onTouchEvent(event)) {

            return true;

        }

        if (!zoomEnabled) {
            return true;
        }

        if (imageData == null) {
            return true;
        }

        // Every new touch turns touch handling back on. The reset check below may turn it off
        // again for this gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            touchActive = true;

        }

        // Bounds and align animations stop only on a fresh ACTION_DOWN, while a running fling
        // below stops on any event.
        if (isBoundsAnimating() && event.getAction() == MotionEvent.ACTION_DOWN) {

            boundsAnimator.cancel();

            boundsAnimator = null;
        }

        if (flingAnimator != null) {

            flingAnimator.cancel();

            flingAnimator = null;

        }

        if (isAlignAnimating() && event.getAction() == MotionEvent.ACTION_DOWN) {

            alignAnimator.cancel();

            alignAnimator = null;
        }

        // An ACTION_DOWN during a reset animation sets touchActive to false. The following moves
        // and the release then stop at the touchActive check below until the next ACTION_DOWN.
        if (isResetAnimating()) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                touchActive = false;

            }

            return false;

        }

        if (!touchActive) {

            // reset 애니메이션 중에 시작된 터치는 무시한다.
            return false;

        }

        //2손가락 터치부터 스케일
        if (scaleDetector != null && event.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(event);
        }

        touchPoint.x = event.getX();
        touchPoint.y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // All tracking points start at the touch position. pendingDelta equals the down point,
            // so the first move's delta is measured from it.
            downPoint.set(touchPoint);

            currentPoint.set(touchPoint);

            lastDownTime = SystemClock.elapsedRealtime();

            pointerCount = 1;

            pendingDelta.set(touchPoint);

            // The earlier call only covers multi-pointer events, so a single-finger ACTION_DOWN
            // reaches the scale detector only here.
            scaleDetector.onTouchEvent(event);

            // The horizontal extent in view coordinates combines the center, built from the
            // unrotated half width, with the rotated width times the scale.
            float imageCenterX = transform.translateX + imageData.getWidth() * 0.5f;
            float imageViewWidth = getRotatedImageViewWidth() * transform.scaleX;
            float imageViewLeft = imageCenterX - imageViewWidth * 0.5f;
            float imageViewRight = imageCenterX + imageViewWidth * 0.5f;

            // 이미지가 뷰의 양쪽 경계를 모두 넘어서면 false가 된다.
            boolean isFullXShown = (
                    imageViewWidth > getMeasuredWidth() &&
                    imageViewLeft < 0 &&
                    imageViewRight > getMeasuredWidth()
            );


            // For example, a 2000 px wide image on a 1080 px view with its left edge at -300 and
            // right edge at 1700 overhangs both sides, so canScrollHorizontally becomes false.
            canScrollHorizontally = !isFullXShown;

            float imageCenterY = transform.translateY + imageData.getHeight() * 0.5f;
            float imageViewHeight = getRotatedImageViewHeight() * transform.scaleY;
            float imageViewTop = imageCenterY - imageViewHeight * 0.5f;
            float imageViewBottom = imageCenterY + imageViewHeight * 0.5f;

            boolean isFullYShown = (
                    imageViewHeight > getMeasuredHeight() &&
                            imageViewTop < 0 &&
                            imageViewBottom > getMeasuredHeight()
            );

            canScrollVertically = !isFullYShown;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            currentPoint.set(touchPoint);

            // 2손가락 이상 멀티터치의 경우 좌표를 구함.
            // 이동중 손가락 포인트 count가 변경되는 경우 pendingDelta를 무효화하여 이번 이동은 반영하지 않음
            if (event.getPointerCount() > 1) {

                currentPoint.x = 0;

                currentPoint.y = 0;

                try {

                    // The pointer coordinates are summed and then divided by the count to get the
                    // centroid. For example, pointers at (100, 200) and (300, 400) give (200,
                    // 300).
                    for (int i = 0; i < event.getPointerCount(); i++) {

                        float x = event.getX(i);

                        float y = event.getY(i);

                        currentPoint.x += x;

                        currentPoint.y += y;

                    }

                } catch (Exception ex) {

                    // 좌표를 읽지 못하면 그때까지의 합을 사용

                }

                currentPoint.x = currentPoint.x * (1f / event.getPointerCount());

                currentPoint.y = currentPoint.y * (1f / event.getPointerCount());

                // When going from one pointer to several, the marker skips this move's pan and
                // downPoint is re-based. The jump from the finger position to the centroid then
                // neither pans nor counts toward the swipe distance.
                if (pointerCount == 1) {

                    pendingDelta.x = -1;

                    pendingDelta.y = -1;

                    downPoint.set(currentPoint);

                }

            } else {

                // When going from several pointers to one, the same marker and re-basing prevent a
                // jump from the centroid back to the finger position.
                if (pointerCount > 1) {

                    pendingDelta.x = -1;

                    pendingDelta.y = -1;

                    downPoint.set(currentPoint);

                }
            }

            // Panning is skipped during align or reset animations and when the marker shows that
            // the pointer count just changed.
            if (!isAlignAnimating() && !isResetAnimating()
                    && (pendingDelta.x != -1 || pendingDelta.y != -1)) {

                // The image pans only while zoomed past minimumScale, so at fit scale a drag
                // leaves the translation unchanged.
                if (transform.scaleX > minimumScale) {

                    Point2 diff = new Point2(currentPoint);

                    diff.subtract(pendingDelta);

                    // isAtEdge(LEFT, RIGHT) is true only when the image overhangs both sides, so
                    // the drag pans at full rate. Otherwise it pans at a quarter rate, and a 40 px
                    // drag moves the image 10 px.
                    if (isAtEdge(Direction.LEFT, Direction.RIGHT)) {

                        transform.translateX += diff.x;
                    } else {

                        transform.translateX += diff.x * 0.25f;
                    }


                    if (isAtEdge(Direction.TOP, Direction.BOTTOM)) {

                        transform.translateY += diff.y;
                    } else {

                        transform.translateY += diff.y * 0.25f;
                    }
                }
            }

            // The pointer count and position are stored so that the next move can detect count
            // changes and compute its delta.
            pointerCount = event.getPointerCount();

            pendingDelta.set(currentPoint);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {


            if (!isAlignAnimating() && !isResetAnimating()) {
                // A release counts as a swipe only when the image is zoomed past minimumScale and
                // the gesture travelled beyond touchSlop.
                if ((transform.scaleX > minimumScale && downPoint.distanceToPoint(currentPoint) > touchSlop)) {

                    long velocityTime = SystemClock.elapsedRealtime() - lastDownTime;

                    // 스와이프로 크게 이동한 경우의 로직

                    if (boundListener != null && !getBoundEvents(velocityTime).isEmpty()) {

                        // The listener receives the edge directions sorted by velocity, together
                        // with the scroll flags computed at ACTION_DOWN.
                        boundListener.onBoundEvent(getBoundEvents(velocityTime), canScrollHorizontally, canScrollVertically);

                    }

                    flingHelper.setEndpoints(downPoint, currentPoint);

                    // A fling starts only if the whole gesture, from down to up, took less than
                    // the tap timeout. Slower swipes just snap back to the bounds.
                    if (velocityTime < ViewConfiguration.getTapTimeout()) {


                        // 화면 대각선 길이를 기준으로 fling 속도를 구한다.
                        float velocity = (float) Math.sqrt(getMeasuredWidth() * getMeasuredWidth() + getMeasuredHeight() * getMeasuredHeight()) * 50.0f / velocityTime;

                        Point2 targetTranslation = new Point2(transform.translateX, transform.translateY);

                        // targetTranslation를 velocity로 계산하여 다시 설정
                        targetTranslation = flingHelper.offsetPoint(targetTranslation, velocity);

                        // 이미지 크기를 좌표계산결과에 반영하여 최종좌표 계산
                        Point2 targetCenter = new Point2(targetTranslation.x + imageData.getWidth() * 0.5f, targetTranslation.y + imageData.getHeight() * 0.5f);

                        // Each side is clamped so the target leaves no gap. Solving translate +
                        // w/2 - rotatedWidth*scale/2 = 0 gives the translate that puts the left
                        // edge exactly at 0. The other three sides use the same formula mirrored.
                        float targetLeft = targetCenter.x - getRotatedImageViewWidth() * transform.scaleX * 0.5f;

                        if (targetLeft > 0) {

                            targetTranslation.x = getRotatedImageViewWidth() * 0.5f * transform.scaleX - imageData.getWidth() * 0.5f;
                        }

                        float targetRight = targetCenter.x + getRotatedImageViewWidth() * transform.scaleX * 0.5f;

                        if (targetRight < getMeasuredWidth()) {

                            targetTranslation.x = getMeasuredWidth() - getRotatedImageViewWidth() * 0.5f * transform.scaleX - imageData.getWidth() * 0.5f;
                        }

                        float targetTop = targetCenter.y - getRotatedImageViewHeight() * transform.scaleY * 0.5f;

                        if (targetTop > 0) {

                            targetTranslation.y = getRotatedImageViewHeight() * 0.5f * transform.scaleY - imageData.getHeight() * 0.5f;
                        }

                        float targetBottom = targetCenter.y + getRotatedImageViewHeight() * transform.scaleY * 0.5f;

                        if (targetBottom < getMeasuredHeight()) {

                            targetTranslation.y = getMeasuredHeight() - getRotatedImageViewHeight() * 0.5f * transform.scaleY - imageData.getHeight() * 0.5f;
                        }

                        // The vertical test uses the rotated height. The horizontal test below
                        // uses the rotated width.
                        if (getRotatedImageViewHeight() * transform.scaleY < getMeasuredHeight()) {
                            // 이미지 높이가 뷰 높이보다 작은경우는 세로 중앙정렬
                            float newTargetTranslationY = (getMeasuredHeight() - imageData.getHeight()) * 0.5f;
                            targetTranslation.y = newTargetTranslationY;
                        } else {
                            if (getRotatedImageViewWidth() * transform.scaleX < getMeasuredWidth()) {
                                // 이미지 사이즈가 뷰 이미지 좌표의 사이즈보다 작은경우는 가로 보정 중앙정렬
                                float newTargetTranslationX = (getMeasuredWidth() - imageData.getWidth()) * 0.5f;
                                targetTranslation.x = newTargetTranslationX;
                            }
                        }

                        //이동된 좌표값으로 애니메이션 작업을 한다.
                        flingAnimator = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofFloat(PROPERTY_TRANSLATION_X, transform.translateX, targetTranslation.x),
                                PropertyValuesHolder.ofFloat(PROPERTY_TRANSLATION_Y, transform.translateY, targetTranslation.y));

                        // The fling takes 250 ms, shorter than the 400 ms of
                        // createTransformAnimator.
                        flingAnimator.setDuration(250);

                        flingAnimator.setFloatValues(transform.translateX, targetTranslation.x);

                        // Each update copies both animated translations into transform and
                        // redraws.
                        flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                transform.translateX = (float) animation.getAnimatedValue(PROPERTY_TRANSLATION_X);

                                transform.translateY = (float) animation.getAnimatedValue(PROPERTY_TRANSLATION_Y);

                                invalidate();
                            }
                        });

                        flingAnimator.setInterpolator(interpolator);

                        flingAnimator.start();

                    } else {

                        // A swipe slower than the tap timeout only snaps back to the bounds.
                        if (!isAlignAnimating() && !isResetAnimating()){
                            animateToBounds();
                        }
                    }

                } else {
                    // 스와이프 없이 제자리인 경우의 로직

                    if (!isAlignAnimating() && !isResetAnimating()) {
                        // A tap-like release, or one made at minimum scale, pulls any gap back and
                        // restores minimum scale if needed.
                        animateToBounds();
                    }
                }
            }
        }

        //이벤트를 다받고 invalidate를 처리함.
        invalidate();

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }



    /**
     * The value goes into transform.alpha and is applied through the paint, not through the View's
     * own alpha. transform is null until the constructor body assigns it, so the check covers any
     * earlier call.
     */
    @Override
    public void setAlpha(float alpha) {
        if (transform != null) {
            transform.alpha = alpha;
            invalidate();
        }
    }

    /**
     * Non-positive values are ignored. The next updateBaseTransform replaces this value with
     * fitScale.
     */
    public void setMinimumScale(float scale) {
        if (scale > 0) {
            minimumScale = scale;
            invalidate();
        }
    }

    public void setOnBoundEventListener(OnBoundEventListener listener) {
        boundListener = listener;
    }

    public void setOnGestureListener(final OnGestureListener listener) {
        gestureListener = listener;
    }

    /**
     * Only the drawn image is rotated, about its center, through the matrix; the View's own
     * rotation is not used. rotationDegrees is left unchanged, so the next updateBaseTransform
     * replaces this angle with rotationDegrees.
     */
    @Override
    public void setRotation(float rotation) {

        transform.rotation = rotation;

        invalidate();
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    /**
     * Animates to 4 times fitScale so that the point under pivot moves outward from the frame
     * center, then clamps gaps. It continues only when zoom is on, pivot is non-null and the image
     * data exists but is not yet marked loaded.
     */
    public static void alignToBounds(final ZoomImageView view, Point2 pivot) {

        if (!view.zoomEnabled || pivot == null) {

            return;

        }

        if (view.imageData == null || view.imageData.loaded) {

            return;

        }

        // 배수값 설정.
        float newScale = view.fitScale * 4.f;

        // 액자 사이즈
        float frameWidth = view.getMeasuredWidth();
        float frameHeight = view.getMeasuredHeight();

        float frameCenterX = frameWidth * 0.5f;
        float frameCenterY = frameHeight * 0.5f;

        float imageCenterX = view.imageData.getWidth() * 0.5f;
        float imageCenterY = view.imageData.getHeight() * 0.5f;

        // pivot을 기준으로 4배 확대한 위치로 이동.
        float newTranslateX = (frameCenterX - imageCenterX) - (pivot.x - frameCenterX) * 4.0f;
        float newTranslateY = (frameCenterY - imageCenterY) - (pivot.y - frameCenterY) * 4.0f;

        // 새로 이동할 이미지 중심좌표(뷰사이즈 기준)
        float imageCenterX2 = newTranslateX + imageCenterX;
        float imageCenterY2 = newTranslateY + imageCenterY;

        float imageViewWidth2 = view.getRotatedImageViewWidth() * newScale;
        float imageViewHeight2 = view.getRotatedImageViewHeight() * newScale;

        // 이미지 영역 left, top
        float imageViewLeft2 = imageCenterX2 - imageViewWidth2 * 0.5f;
        float imageViewTop2 = imageCenterY2 - imageViewHeight2 * 0.5f;

        // 이미지 영역 right, bottom
        float imageViewRight2 = imageCenterX2 + imageViewWidth2 * 0.5f;
        float imageViewBottom2 = imageCenterY2 + imageViewHeight2 * 0.5f;

        float adjustX = newTranslateX;
        float adjustY = newTranslateY;

        // 이미지 가장자리와 액자 가장자리 사이에 공백이 생기지 않도록 보정
        if (imageViewWidth2 >= frameWidth) {

            if (imageViewLeft2 <= 0 && imageViewRight2 < frameWidth) {
                adjustX = frameWidth - imageViewRight2 + newTranslateX;
            } else if (imageViewLeft2 > 0 && imageViewRight2 >= frameWidth) {
                adjustX = newTranslateX - imageViewLeft2;
            }
        }

        // A scaled image shorter than the frame is centered vertically. Otherwise a gap at the top
        // or the bottom is removed.
        if (imageViewHeight2 < frameHeight) {
            adjustY = (frameHeight - view.imageData.getHeight()) * 0.5f;
        } else if (imageViewTop2 <= 0 && imageViewBottom2 < frameHeight) {
            adjustY = frameHeight - imageViewBottom2 + newTranslateY;
        } else if (imageViewTop2 > 0 && imageViewBottom2 >= frameHeight) {
            adjustY = newTranslateY - imageViewTop2;
        }

        // Storing the animator in alignAnimator makes isAlignAnimating true, so onTouchEvent stops
        // panning while it runs.
        view.alignAnimator = view.createTransformAnimator(adjustX, adjustY, newScale, newScale);

        view.alignAnimator.start();
    }

    // 애니메이션설정.
    public final ValueAnimator createTransformAnimator(float translateX, float translateY, float scaleX, float scaleY) {
        ValueAnimator ani = ObjectAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(PROPERTY_TRANSLATION_X, transform.translateX, translateX),
                PropertyValuesHolder.ofFloat(PROPERTY_TRANSLATION_Y, transform.translateY, translateY),
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_X, transform.scaleX, scaleX),
                PropertyValuesHolder.ofFloat(PROPERTY_SCALE_Y, transform.scaleY, scaleY)
        );

        ani.setDuration(400);

        ani.setInterpolator(interpolator);

        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                transform.translateX = (float) animation.getAnimatedValue(PROPERTY_TRANSLATION_X);

                transform.translateY = (float) animation.getAnimatedValue(PROPERTY_TRANSLATION_Y);

                transform.scaleX = (float) animation.getAnimatedValue(PROPERTY_SCALE_X);

                transform.scaleY = (float) animation.getAnimatedValue(PROPERTY_SCALE_Y);

                invalidate();
            }
        });

        return ani;
    }

    /**
     * Installs a new image, resets rotation, scale limits and fade state, and recycles the
     * previous image. During a scale animation the call is stored in pendingImage and nothing else
     * changes.
     */
    public void setImage(BitmapData image, boolean fitToScreen, boolean animate) {

        // scale 애니메이션 중이면 이미지를 보관해두고 반환한다.
        if (isScaleAnimating()) {
            pendingImage = new PendingImage();
            pendingImage.imageData = image;
            pendingImage.fitToScreen = fitToScreen;
            pendingImage.animate = animate;

            return;
        }

        // 이미지 유효성 체크
        if (image instanceof AnimatedImageData) {

            AnimatedImageData data = ((AnimatedImageData) image);

            final int displayWidth = getMeasuredWidth() == 0 ? Utilities.getScreenWidth() : getMeasuredWidth();

            final int displayHeight = getMeasuredHeight() == 0 ? Utilities.getScreenHeight() : getMeasuredHeight();

            // The checks use the provider's full frame size, not the size of the view.
            int imageWidth = data.getProvider().getWidth();

            int imageHeight = data.getProvider().getHeight();

            // 유효성 체크
            if (imageWidth * imageHeight <= 0) {

                if (Logger.isLoggable(Log.ERROR)) {

                    Logger.e("AnimatedImageData", "Invalid width x size [" + imageWidth + " x " + imageHeight + "]");

                }

            } else {


                // 이미지 면적이 뷰 면적보다 크면 비율을 유지하며 뷰 면적에 맞게 줄인다.
                if (imageWidth * imageHeight > displayWidth * displayHeight) {
                    // The ratio keeps the aspect while matching the area. For a 4000x3000 image on
                    // a 1080x1920 view, sqrt(2073600 / 12000000) ≈ 0.4157, which gives 1662x1247.
                    float ratio = (float) Math.sqrt((double) (float) (displayWidth * displayHeight) / (imageWidth * imageHeight));
                    imageWidth = (int)(imageWidth * ratio);
                    imageHeight = (int)(imageHeight * ratio);
                }

                // gif관련 데이터 새로 설정
                data.prepareAnimation(imageWidth, imageHeight);

            }
        }

        if (image == null || !image.isValid()) {

            imageData = null;

            updateBaseTransform(false);

            return;
        }

        // An image that is already centered at fit scale is replaced without the focus-preserving
        // path.
        if (isCentered()) {

            animate = false;

        }

        // recycle() cancels animations and clears imageData. lastImage keeps the reference so its
        // loaded flag can steer the rotation choice below.
        BitmapData lastImage = imageData;

        recycle();

        // 로드되지 않은 일반 이미지는 GridBitmapData로 감싼다.
        if (image instanceof AnimatedImageData || image.loaded) {

            //이미 로드된 데이터가 넘어오면 그냥 할당한다.
            imageData = image;

        } else {

            // An image that is not loaded is wrapped in GridBitmapData, while animated or already
            // loaded data is used as it is.
            imageData = new GridBitmapData(image);
        }

        // Both rotation fields start from the rotation carried by the image data.
        viewRotation = imageData.rotation;

        sourceRotation = viewRotation;

        // 이전 이미지가 로드되지 않은 상태에서 animate인 경우는 이전 회전각도를 유지한다.
        if (lastImage == null || !animate || lastImage.loaded) {
            rotationDegrees = viewRotation;
        }

        if (lastImage != null) {

            lastImage.recycle();
        }

        // A fit-to-screen image fades in, starting from transparent.
        if (fitToScreen) {

            alphaProgress = 0.f;

        }

        // A loaded image is centered at fit scale. An unloaded one keeps the previous on-screen
        // center and size only when animate is still true.
        if (imageData.loaded) {
            updateBaseTransform(false);
        } else {
            updateBaseTransform(animate);
        }

    }

    /**
     * Lists the directions in which the image leaves a gap (when wider or taller than the view) or
     * sits off-center (when narrower or shorter). Each direction carries a speed in inches per
     * millisecond. The list is empty with no image.
     */
    public final List<Pair<Direction, Float>> getBoundEvents(long velocityTime) {

        List<Pair<Direction, Float>> directions = new ArrayList<>();

        if (imageData == null) {

            return directions;
        }

        float centerX = transform.translateX + imageData.getWidth() * 0.5f;

        float centerY = transform.translateY + imageData.getHeight() * 0.5f;

        float imageViewWidth2 = (transform.scaleX * getRotatedImageViewWidth());

        float imageViewHeight2 = (transform.scaleY * getRotatedImageViewHeight());

        float imageViewLeft2 = centerX - imageViewWidth2 * 0.5f;

        float imageViewTop2 = centerY - imageViewHeight2 * 0.5f;

        float imageViewRight2 = centerX + imageViewWidth2 * 0.5f;

        float imageViewBottom2 = centerY + imageViewHeight2 * 0.5f;

        // For example, 320 px of travel at an xdpi of 320 over 200 ms gives 1 / 200 = 0.005.
        float horizontalVelocity = Math.abs(downPoint.x - currentPoint.x) / displayMetrics.xdpi / velocityTime;

        float verticalVelocity = Math.abs(downPoint.y - currentPoint.y) / displayMetrics.ydpi / velocityTime;


        // When the image is wider than the view, LEFT means a gap shows at the left and RIGHT a
        // gap at the right. When it is narrower, the side is chosen by which half of the view
        // holds its center.
        if (imageViewWidth2 > getMeasuredWidth()) {

            if (imageViewLeft2 > 0) {

                directions.add(new Pair<>(Direction.LEFT, horizontalVelocity));
            }

            if (imageViewRight2 < getMeasuredWidth()) {

                directions.add(new Pair<>(Direction.RIGHT, horizontalVelocity));
            }

        } else {

            if (centerX > getMeasuredWidth() * 0.5f) {

                directions.add(new Pair<>(Direction.LEFT, horizontalVelocity));

            }

            if (centerX < getMeasuredWidth() * 0.5f) {

                directions.add(new Pair<>(Direction.RIGHT, horizontalVelocity));
            }
        }


        if (imageViewHeight2 > getMeasuredHeight()) {

            if (imageViewTop2 > 0) {

                directions.add(new Pair<>(Direction.TOP, verticalVelocity));
            }

            if (imageViewBottom2 < getMeasuredHeight()) {

                directions.add(new Pair<>(Direction.BOTTOM, verticalVelocity));
            }

        } else {

            if (centerY > getMeasuredHeight() * 0.5f) {

                directions.add(new Pair<>(Direction.TOP, verticalVelocity));
            }

            if (centerY < getMeasuredHeight() * 0.5f) {

                directions.add(new Pair<>(Direction.BOTTOM, verticalVelocity));
            }
        }

        // The sort is by speed, highest first. All horizontal entries share one speed and all
        // vertical entries another, and Collections.sort is stable, so ties keep the order in
        // which they were added.
        Collections.sort(directions, (one, two) -> {
            if (one.second > two.second) {
                return -1;
            } else if (one.second.equals(two.second)) {
                return 0;
            } else {
                return 1;
            }
        });

        return directions;
    }


    /**
     * With no arguments, returns true only when the image overhangs all four view edges. With
     * arguments, each listed side must overhang on its axis, and sides not listed stay true. For
     * example, isAtEdge(LEFT, RIGHT) needs width > view, left <= 0 and right >= view width.
     * Returns false with no image.
     */
    public final boolean isAtEdge(Direction... directions) {

        if (imageData == null) {

            return false;
        }

        float centerX = transform.translateX + imageData.getWidth() * 0.5f;
        float centerY = transform.translateY + imageData.getHeight() * 0.5f;

        float imageViewWidth2 = (transform.scaleX * getRotatedImageViewWidth());
        float imageViewHeight2 = (transform.scaleY * getRotatedImageViewHeight());

        float left = centerX - imageViewWidth2 * 0.5f;
        float top = centerY - imageViewHeight2 * 0.5f;
        float right = centerX + imageViewWidth2 * 0.5f;
        float bottom = centerY + imageViewHeight2 * 0.5f;

        boolean isLeftEdge = true;
        boolean isTopEdge = true;
        boolean isRightEdge = true;
        boolean isBottomEdge = true;


        if (directions == null || directions.length == 0) {

            isLeftEdge = false;
            isTopEdge = false;
            isRightEdge = false;
            isBottomEdge = false;

            if (getRotatedImageViewWidth() * transform.scaleX > getMeasuredWidth()) {

                if (left <= 0) {

                    isLeftEdge = true;

                }

                if (right >= getMeasuredWidth()) {

                    isRightEdge = true;

                }
            }

            if (getRotatedImageViewHeight() * transform.scaleY > getMeasuredHeight()) {

                if (top <= 0) {

                    isTopEdge = true;
                }

                if (bottom >= getMeasuredHeight()) {

                    isBottomEdge = true;
                }
            }

            return isLeftEdge && isRightEdge && isTopEdge && isBottomEdge;

        } else {

            for (Direction direction : directions) {

                if (direction == Direction.LEFT) {
                    isLeftEdge = getRotatedImageViewWidth() * transform.scaleX > getMeasuredWidth()
                            && left <= 0;
                } else if (direction == Direction.TOP) {
                    isTopEdge = getRotatedImageViewHeight() * transform.scaleY > getMeasuredHeight()
                            && top <= 0;
                } else if (direction == Direction.RIGHT) {
                    isRightEdge = getRotatedImageViewWidth() * transform.scaleX > getMeasuredWidth()
                            && right >= getMeasuredWidth();
                } else if (direction == Direction.BOTTOM) {
                    isBottomEdge = getRotatedImageViewHeight() * transform.scaleY > getMeasuredHeight()
                            && bottom >= getMeasuredHeight();
                }
            }

            return isLeftEdge && isTopEdge && isRightEdge && isBottomEdge;
        }
    }



    /**
     * Stops every animation, snaps the scale to minimumScale when it is below 1.2 times that
     * value, centers any axis narrower than the view, and otherwise removes a gap on one side. The
     * extents are measured at the current scale.
     */
    public final void animateToBounds() {
        cancelAnimations();

        if (imageData == null) {

            return;

        }

        float newScaleX = transform.scaleX;
        float newScaleY = transform.scaleY;

        // For example, with minimumScale 0.27 the threshold is 0.324, so a scale of 0.3 snaps back
        // to 0.27.
        if (transform.scaleX < minimumScale * 1.2f) {
            newScaleX = minimumScale;
        }

        if (transform.scaleY < minimumScale * 1.2f) {
            newScaleY = minimumScale;
        }

        float centerX = transform.translateX + imageData.getWidth() * 0.5f;
        float centerY = transform.translateY + imageData.getHeight() * 0.5f;

        float imageViewWidth2 = (transform.scaleX * getRotatedImageViewWidth());
        float imageViewHeight2 = (transform.scaleY * getRotatedImageViewHeight());

        float left = centerX - imageViewWidth2 * 0.5f;
        float top = centerY - imageViewHeight2 * 0.5f;
        float right = centerX + imageViewWidth2 * 0.5f;
        float bottom = centerY + imageViewHeight2 * 0.5f;

        Point2 newTranslate = new Point2(transform.translateX, transform.translateY);

        // An image narrower than the view is centered horizontally, using the same formula as
        // centerImage.
        if (imageViewWidth2 < getMeasuredWidth()) {

            newTranslate.x = (getMeasuredWidth() - imageData.getWidth()) * 0.5f;

        } else {

            if (left <= 0 && right < getMeasuredWidth()) {

                // 오른쪽 공백을 없애는 처리
                newTranslate.x = transform.translateX + (getMeasuredWidth() - right);

            } else if (left > 0 && right >= getMeasuredWidth()) {

                // 왼쪽 공백을 없애는 처리
                newTranslate.x = transform.translateX - left;

            }
        }

        if (imageViewHeight2 < getMeasuredHeight()) {

            newTranslate.y = (getMeasuredHeight() - imageData.getHeight()) * 0.5f;

        } else {

            if (top <= 0 && bottom < getMeasuredHeight()) {

                // 아래쪽 공백을 없애는 처리
                newTranslate.y = transform.translateY + (getMeasuredHeight() - bottom);

            } else if (top > 0 && bottom >= getMeasuredHeight()) {

                // 위쪽 공백을 없애는 처리
                newTranslate.y = transform.translateY - top;

            }

        }

        // 이동할 거리가 1 이상이거나 scale 보정이 필요한 경우만 애니메이션을 진행한다.
        float distance = new Point2(transform.translateX, transform.translateY).distanceToPoint(newTranslate);
        // When the move is shorter than 1 px and no scale snap is needed, nothing is animated.
        if (distance >= 1 || newScaleX != transform.scaleX || newScaleY != transform.scaleY) {

            // The 250 ms bounds animation uses the same four-key update pattern as
            // createTransformAnimator.
            boundsAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat(PROPERTY_TRANSLATION_X, transform.translateX, newTranslate.x),
                    PropertyValuesHolder.ofFloat(PROPERTY_TRANSLATION_Y, transform.translateY, newTranslate.y),
                    PropertyValuesHolder.ofFloat(PROPERTY_SCALE_X, transform.scaleX, newScaleX),
                    PropertyValuesHolder.ofFloat(PROPERTY_SCALE_Y, transform.scaleY, newScaleY)
            );
            boundsAnimator.setDuration(250);
            boundsAnimator.setInterpolator(interpolator);
            boundsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    transform.translateX = (float) animation.getAnimatedValue(PROPERTY_TRANSLATION_X);

                    transform.translateY = (float) animation.getAnimatedValue(PROPERTY_TRANSLATION_Y);

                    transform.scaleX = (float) animation.getAnimatedValue(PROPERTY_SCALE_X);

                    transform.scaleY = (float) animation.getAnimatedValue(PROPERTY_SCALE_Y);

                    invalidate();
                }
            });

            boundsAnimator.start();

        }
    }

    /**
     * These sides name image edges in getBoundEvents and isAtEdge.
     */
    public enum Direction {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }
    /**
     * onTouchEvent calls this on a swipe release, passing the sorted edge events and the scroll
     * flags from ACTION_DOWN.
     */
    public interface OnBoundEventListener {
        void onBoundEvent(List<Pair<Direction, Float>> events, boolean isEdgeReached, boolean isFling);
    }

    /**
     * Registered through setOnGestureListener and stored in gestureListener.
     */
    public interface OnGestureListener {
        void onGestureEnded();
    }

}
