/*
 * Shows an image fitted into a custom view with a crop guide that can be dragged, and maps that
 * guide back to bitmap pixels. onCreate reads the file path from the intent and installs a
 * CropView. The first measure pass without a drawable starts BitmapLoadTask, and onPostExecute
 * puts the result into the image view. That triggers a second measure that sizes the guide. The
 * next layout fixes cropRegion to the fitted image area and centres the guide, after which touch
 * listeners move or resize it through placeGuide.
 */
package app.crop.switchmaps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.core.content.ContextCompat;
import app.base.activity.ToolbarBaseActivity;
import app.util.CloudFileUtils;
import app.util.CloudUtils;
import app.util2.DateTimeUtils;
import app.util2.BitmapUtil;
import app.util3.PhotoUtils;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.image.loader.cache.ThumbnailDecoder;
import e.a.a.b.a.support.ExecutableTask;
import com.skt.prod.cloud.R;

/**
 * 이미지 크롭을 위한 베이스 액티비티로서 이미지 로드, 액션바 설정 등 공통되는 업무를 수행한다.
 * 서브 클래스에서 이미지 로드 완료(onImageLoaded()) 이후에 해야 되는 업무들을 수행한다.
 */
public abstract class CropActivity extends ToolbarBaseActivity {

    /**
     * Assigned only in onMeasure, behind a null check, so repeated measure passes before the image
     * arrives start at most one load.
     */
    public BitmapLoadTask loadTask;
    
    public CropView cropView;
    public String filePath;

    /**
     * Set true only after onCreate finds a path extra naming an existing file; it stays false when
     * onCreate finishes early.
     */
    public boolean fileLoaded = false;
    
    /**
     * Delegates to the given activity's computeScaledSize, so the load task and the view's measure
     * pass fit sizes by the same rule.
     */
    public static PointF fitBounds(CropActivity context, int width, int height, int boundWidth, int boundHeight) {
    	return context.computeScaledSize(width, height, boundWidth, boundHeight);
    }
    
    /**
     * Keeps the guide's position in its translation X/Y and its size in its layout params; after
     * the initial sizing in onMeasure both are changed through placeGuide.
     */
    public class CropView extends FrameLayout {
    	
        public final Paint shadePaint = new Paint();
        public final Path cropPath = new Path();
        public final Paint borderPaint = new Paint();

        public int bitmapWidth, bitmapHeight;
        
        public ImageView imageView;

        public final View guideView;
        public final FrameLayout.LayoutParams guideParams;
        /**
         * Area of the fitted image in this view's coordinates. It is empty until onLayout sets it,
         * and that emptiness is what lets onLayout run its one-time centring.
         */
        public Rect cropRegion = new Rect();

        public int scaledWidth, scaledHeight;

        /**
         * Width divided by height of the guide; 1 keeps it square until setCropGuideAspectRatio
         * changes it.
         */
        public float aspectRatio = 1.0f;

        /**
         * Smallest allowed guide side. placeGuide checks it against the height when aspectRatio >
         * 1 and against the width otherwise.
         */
        public int minCropSize;
        public int maxButtonSize;

        /**
         * Margin taken by the corner buttons. The guide view extends cropInset/2 beyond the
         * visible crop box on each side, so bounds checks and drawing add or subtract that half.
         */
        public int cropInset = 0;

        public boolean circleMode = false;

        public CropView(Context context) {
            super(context);

            imageView = new ImageView(getContext());
            imageView.setBackgroundColor(0xFF000000);
            addView(imageView);

            // Zero size until onMeasure computes the first guide size from the fitted image.
            guideParams = new FrameLayout.LayoutParams(0,0);
            guideView = LayoutInflater.from(getContext()).inflate(R.layout.view_crop_guide, null);

            maxButtonSize = getResources().getDimensionPixelSize(R.dimen.image_crop_guide_max_button_size);
            minCropSize = getResources().getDimensionPixelSize(R.dimen.image_crop_min_crop_size);

            // The move listener covers the whole guide, while each corner button below gets a
            // listener that resizes from that corner.
            guideView.setOnTouchListener(new MoveTouchListener(this, CropActivity.this));
            addView(guideView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // construct paint objects for shading the background and drawing the crop guide border
            shadePaint.setColor(ContextCompat.getColor(CropActivity.this,R.color.black_opacity_50));
            borderPaint.setColor(ContextCompat.getColor(CropActivity.this,R.color.white_opacity_50));

            int borderStrokeW = context.getResources().getDimensionPixelSize(R.dimen.image_crop_guide_stroke_width);
            borderPaint.setStrokeWidth(borderStrokeW);
            borderPaint.setStyle(Paint.Style.STROKE);

            topLeftButton = (ImageView) guideView.findViewById(R.id.btn_crop_top_left);
            topLeftButton.setOnTouchListener(new TopLeftCornerListener(this, CropActivity.this));

            topRightButton = (ImageView) guideView.findViewById(R.id.btn_crop_top_right);
            topRightButton.setOnTouchListener(new TopRightCornerListener(this, CropActivity.this));

            bottomRightButton = (ImageView) guideView.findViewById(R.id.btn_crop_bottom_right);
            bottomRightButton.setOnTouchListener(new BottomRightCornerListener(this, CropActivity.this));

            bottomLeftButton = (ImageView) guideView.findViewById(R.id.btn_crop_bottom_left);
            bottomLeftButton.setOnTouchListener(new BottomLeftCornerListener(this, CropActivity.this));
        }

        /**
         * Turns a raw drag delta into one whose x:y equals aspectRatio, led by the larger
         * component. With ratio 2, (30, 10) gives (30, 15), and (10, 40) sets dx to 80 and gives
         * (80, 40). With ratio 0.5, (30, 10) gives (30, 60). Callers flip signs per corner
         * beforehand, so a positive result grows the guide.
         */
        public final PointF constrainToAspect(float dx, float dy) {
        	PointF result = new PointF();
            // aspect ratio is width:height, e.g. 2 for a landscape photo (w/h = 2)
            if(Math.abs(dx) > Math.abs(dy)) {
                // Horizontal drag leads. For a portrait ratio dx is divided here and multiplied
                // back below, so the width change equals the raw dx in every ratio.
                if(aspectRatio < 1) 
                	dx /= aspectRatio;
            } else {
                // Vertical drag leads. dx is rebuilt from dy so that, after the step below, the
                // height change equals the raw dy.
                if(aspectRatio > 1) 
                	dx = aspectRatio * dy;
                else
                	dx = dy;
            }

            // derive the vertical delta from the horizontal one
            if(aspectRatio > 1) {
            	dy = dx / aspectRatio;
            } else {
            	dy = dx;
            	dx *= aspectRatio;
            }
            
            result.x = dx;
            result.y = dy;

            return result;
        }

        /**
         * Sizes the guide only when the drawable's bounds differ from the cached bitmap size, so
         * later measure passes keep the guide the user has adjusted. With no drawable yet, it
         * starts the load instead.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            final Drawable imageDrawable = imageView.getDrawable();
            if(imageDrawable != null) {
                final Rect drawableRect = imageDrawable.getBounds();
                final int drawW = drawableRect.width(), drawH = drawableRect.height();

                if(drawW != this.bitmapWidth || drawH != this.bitmapHeight) {
                    this.bitmapWidth = drawW;
                    this.bitmapHeight = drawH;

                    // Skips fitting while the drawable has zero height or no height is offered,
                    // because computeScaledSize divides by both.
                    if(bitmapHeight != 0 && heightSize != 0) {
                        // scale the image
                        final PointF scaledDimension = fitBounds(CropActivity.this,drawW, drawH, widthSize, heightSize);
                        // Truncated fitted size, e.g. 1080x810 for a 4:3 image in a 1080x1920
                        // view; getCropRegion later divides by these.
                        scaledWidth = (int) scaledDimension.x;
                        scaledHeight = (int) scaledDimension.y;

                        // decide some kind of initial size for the crop guide based on the size of the image
                        // for now, just take the smaller of the dimensions
                        int minScale = Math.min(scaledWidth, scaledHeight);

                        // The inset follows the shorter fitted side but is capped at
                        // maxButtonSize.
                        cropInset = Math.min(minScale, maxButtonSize); // don't let the toggle gets wider than it should

                        if(minScale != 0) {
                            // Caps the minimum so that a guide covering the whole shorter side
                            // plus its inset is still accepted by placeGuide.
                            if(minCropSize > minScale + cropInset) {
                                minCropSize = minScale + cropInset; // don't let min size be bigger than the whole image
                            }

                            // don't let the cropView start off smaller than the crop size
                            float newSize = Math.max(Math.min(scaledWidth, scaledHeight) / 2, minCropSize);
                            // The shorter guide side starts at half the shorter fitted side, or at
                            // minCropSize if that is larger. With 810 and ratio 2 that gives 810
                            // wide by 405 high; with ratio 0.5 it gives 405 wide by 810 high.
                            if(aspectRatio > 1) {
                                // i.e. width is greater than height
                                guideParams.width = (int) (newSize * aspectRatio);
                                guideParams.height = (int) (newSize);
                            } else {
                                guideParams.width = (int) newSize;
                                guideParams.height = (int) (newSize / aspectRatio);
                            }

                            // Replaces the WRAP_CONTENT params given at addView, so guideParams is
                            // the object placeGuide later reads back through getLayoutParams.
                            guideView.setLayoutParams(guideParams);
                        }
                    }
                }
            } else {
                // the bitmap isn't loaded
                if(loadTask == null) {
                    // Uses this pass's measured size as the fit bounds for decoding.
                    loadTask = new BitmapLoadTask(widthSize, heightSize);
                    loadTask.executeDefault();
                }
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        
        public ImageView topLeftButton;
        public ImageView topRightButton;
        public ImageView bottomRightButton;
        public ImageView bottomLeftButton;

    	/**
    	 * Runs its setup only when the guide has a measured size and cropRegion is still empty,
    	 * which happens on the first layout after the guide is sized.
    	 */
    	@Override
    	public void onLayout(boolean changed, int l, int t, int r, int b) {
    		if(guideView.getMeasuredWidth() != 0 && guideView.getMeasuredHeight() != 0 && cropRegion.isEmpty()) {
				// Integer halves: an odd scaledWidth such as 811 leaves cropRegion 810 wide.
				int centerX = (r + l) / 2, centerY = (b + t) /2;

			    // The guide is centred on the same point. The placeGuide call below then finds
			    // cropRegion set and the size unchanged, so it clamps the guide inside if it
			    // spills over.
			    int x = centerX - guideView.getMeasuredWidth() / 2;
			    int y = centerY - guideView.getMeasuredHeight() / 2;

			    this.cropRegion.set(centerX - scaledWidth / 2, centerY - scaledHeight / 2, centerX + scaledWidth / 2, centerY + scaledHeight / 2);

			    // force the guide view to fit inside the cropRegion if it is too small
			    placeGuide(x, y, guideView.getMeasuredWidth(), guideView.getMeasuredHeight());
			}

    		super.onLayout(changed, l, t, r, b);
    	}

    	/**
    	 * Replaces child drawing: nothing appears until the image view has a drawable. After that
    	 * it draws the image, then the shade, the border and the guide, in that order. The guide
    	 * is drawn by hand at its offset because the FrameLayout drawing is never invoked.
    	 */
    	@Override
        public void dispatchDraw(Canvas canvas) {
            // do not draw unless the image is loaded.
            if(imageView.getDrawable() == null) {
                return;
            }

            // draw the bitmap from the image view

            imageView.draw(canvas);

            float centerX = guideView.getX() + guideView.getMeasuredWidth() * 0.5f;
            float centerY = guideView.getY() + guideView.getMeasuredHeight() * 0.5f;

            // create the transparency overlay by drawing the region surrounding the crop guide with alpha
            this.cropPath.reset();
            // The outer rectangle is clockwise and the hole is counter-clockwise. With WINDING
            // fill the hole's winding number is zero, so only the image area around the guide is
            // shaded.
            cropPath.addRect(cropRegion.left, cropRegion.top, cropRegion.right, cropRegion.bottom, Path.Direction.CW);

            float halfHeight, halfWidth;

            // The hole is the guide size minus the inset, centred on the guide. These halves use
            // integer division, so an odd difference drops half a pixel.
            halfWidth = (guideView.getMeasuredWidth() - cropInset) / 2;
            halfHeight = (guideView.getMeasuredHeight() - cropInset) / 2;

            if(circleMode) {
                // The radius comes from the width alone.
                cropPath.addCircle(centerX, centerY, halfWidth, Path.Direction.CCW);
            } else {
                cropPath.addRect(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight, Path.Direction.CCW);
            }

            cropPath.setFillType(Path.FillType.WINDING);
            canvas.drawPath(cropPath, shadePaint);

            // draw the rectangle for the border
            // use the surrounding toggle buttons as a sort of sizing guide

            float left, top, right, bottom;

            // The border is inset by the integer half of cropInset on each side, tracing the
            // visible crop box rather than the button margin.
            left = guideView.getX() + cropInset / 2;
            top = guideView.getY() + cropInset / 2;
            right = left + guideView.getWidth() - (float) cropInset;
            bottom = top + guideView.getHeight() - (float) cropInset;

            canvas.drawRect(left, top, right, bottom, borderPaint);

            // translate to the location of the crop guide
            canvas.save();
            // The guide draws in its own coordinates, so the canvas is shifted to its X/Y and
            // restored afterwards for anything drawn later.
            canvas.translate(guideView.getX(), guideView.getY());
            guideView.draw(canvas);
            canvas.restore();
        }

        /**
         * Subtracts cropRegion's origin and adds the half inset to get the visible crop box inside
         * the image. It then scales by drawable size over fitted size. For example, a 2000-wide
         * drawable fitted to 1000 gives scaleW 2, so a box starting 50 px into the image starts at
         * pixel 100. The result is relative to the bitmap that getBitmap returns.
         */
        public Rect getCropRegion() {
        	float scaleW = (float) this.bitmapWidth / this.scaledWidth;
        	float scaleH = (float) this.bitmapHeight / this.scaledHeight;
        	
        	// translate the cropRegion to the relative position within the bitmap
        	float left, top, right, bottom;
        	left = guideView.getX() - cropRegion.left + cropInset / 2;
        	top = guideView.getY() - cropRegion.top + cropInset / 2;
        	right = left + guideView.getMeasuredWidth() - (float) cropInset;
        	bottom = top + guideView.getMeasuredHeight() - (float) cropInset;
        	        	        	
        	return new Rect((int) (left * scaleW), (int) (top * scaleH), (int) (right * scaleW), (int) (bottom * scaleH));
        }
        
        /**
         * Valid only after setBitmap has put a bitmap into the image view.
         */
        public Bitmap getBitmap() {
        	return ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        }

        /**
         * requestLayout leads to the measure pass that notices the new drawable size and sizes the
         * guide.
         */
        public void setBitmap(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            requestLayout();
        }

        /**
         * set the aspect ratio (width / height) 
         * of the crop guide that allows resizing. 
         * <p> Example: 2 for landscape, 0.5 for portrait</p>
         * @param aspectRatio - a positive float value representing the aspect ratio (width / height)
         */
        public void setCropGuideAspectRatio(float aspectRatio) {
        	// Zero is ignored because the ratio later divides the initial guide size and the
        	// corner overflow corrections.
        	if ( aspectRatio == 0.0F ) return;
            this.aspectRatio = aspectRatio;
        }

        /**
         * Affects only the shade hole; the bounds checks and the border stay rectangular.
         */
        public void setCircleMode() {
            circleMode = true;
        }

        /**
         * Converts each touch into coordinates relative to this CropView using raw screen
         * positions, so the values stay steady while the touched child moves. onDrag runs only for
         * MOVE events after a DOWN and before the next UP. Returning true for every event keeps
         * the rest of the gesture coming to this listener.
         */
        public abstract class DragTouchListener implements OnTouchListener {

            public volatile boolean dragging = false;

            /**
             * Scratch arrays reused per event; offset holds the latest position, and subclasses
             * read it after calling super.onTouch.
             */
            public int[] location = new int[2];

            public int[] offset = new int[2];

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CropView.this.getLocationOnScreen(location);
                offset[0] = (int) (event.getRawX() - location[0]);
                offset[1] = (int) (event.getRawY() - location[1]);

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(dragging == true) {
                            onDrag(v, event, offset[0], offset[1]);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        // Redraws once the gesture ends.
                        CropView.this.invalidate();
                        break;
                }
                return true;
            }

            public abstract void onDrag(View v, MotionEvent event, float x, float y);
        }

        /**
         * A helper class for dragging a corner of the crop guide to resize.
         */
        public abstract class CornerTouchListener extends DragTouchListener {

            /**
             * A snapshot of the touch point and the guide's bounds taken at DOWN. Corner listeners
             * compute each resize from this snapshot rather than from the previous event.
             */
            public float startX;
            public float startY;
            public float startWidth = 0, startHeight = 0;
            public float startLeft = 0, startTop = 0;
            public float startRight = 0, startBottom = 0;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Calling super first makes offset hold the DOWN position before it is copied.
                // Because super never calls onDrag on DOWN, the snapshot is ready before the first
                // MOVE.
                super.onTouch(v, event);


                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = offset[0];
                    startY = offset[1];

                    startWidth = guideView.getMeasuredWidth();
                    startHeight = guideView.getMeasuredHeight();

                    startLeft = guideView.getX();
                    startTop = guideView.getY();

                    startRight = startLeft + startWidth; // the right position
                    startBottom = startTop + startHeight;
                }

                return true;
            }
        }

        /**
         * Sizes below minCropSize on the side that is shorter for the current ratio are rejected,
         * and the guide stays as it was. The bounds let the guide overhang cropRegion by
         * cropInset/2. Clamping applies only to a pure move, meaning the same size as now with
         * cropRegion set; a resize that overflows is applied as given, so the corner listeners
         * trim the overflow first.
         */
        public final void placeGuide(float x, float y, float width, float height) {
            // check maximum & minimum bounds
            if(aspectRatio > 1) {
                if(height < minCropSize)
                    return; // bail to maintain aspect ratio
            } else {
                if(width < minCropSize) { // don't go negative width or height
                    return; // bail to maintain aspect ratio;
                }
            }

            // check that the new bounds aren't going to move outside the crop region
            int left, top, right, bottom;
            left = (int) x;
            top = (int) y;
            right = (int) (x + width);
            bottom = (int) (y + height);

            // With cropRegion.left at 0 and cropInset at 40, x may go down to -20, which puts the
            // visible border exactly on the image edge.
            if(!cropRegion.contains(left + cropInset / 2, top + cropInset / 2, right - cropInset / 2, bottom - cropInset / 2)) {
                // the rectangle is out of bounds
                // clamp if the bounds are set and the size has not changed
                if(!cropRegion.isEmpty() && guideView.getMeasuredWidth() == width && guideView.getMeasuredHeight() == height) {
                    // the rect has overflowed top, right, bottom, or left
                    if(top < cropRegion.top - cropInset / 2) {
                        y = cropRegion.top - cropInset / 2;
                    }

                    if(bottom > cropRegion.bottom + cropInset / 2) {
                        y = cropRegion.bottom + cropInset / 2 - height;
                    }

                    if(left < cropRegion.left - cropInset / 2) {
                        x = cropRegion.left - cropInset / 2;
                    }

                    if(right > cropRegion.right + cropInset / 2) {
                        x = cropRegion.right + cropInset / 2 - width;
                    }
                }
            }

            // The size goes into the layout params and the position into translation; invalidate
            // redraws the shade and border that follow the guide.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) guideView.getLayoutParams();
            layoutParams.width = (int) width;
            layoutParams.height = (int) height;
            guideView.setLayoutParams(layoutParams);

            // Move.
            guideView.setX(x);
            guideView.setY(y);

            invalidate();
        }

        /**
         * Returns a new rectangle with each edge shifted on its own, leaving subject unchanged; a
         * corner resize shifts only that corner's two edges.
         */
        public final RectF offsetRect(RectF subject, float x, float y, float rx, float ry) {
            RectF target = new RectF();
            target.set(subject.left + x, subject.top + y, subject.right + rx, subject.bottom + ry);
            return target;
        }


    }

    /**
     * Fits the bitmap inside the bounds while keeping its ratio. The side that is relatively wider
     * is pinned to the bound, and the other side is scaled and truncated. For 4000x3000 in
     * 1080x1920, 1.33 > 0.56, so the height is 810 and the result is 1080x810. For 1000x2000 in
     * the same bounds, the width is 960 and the result is 960x1920.
     */
    public final PointF computeScaledSize(int bitmapWidth, int bitmapHeight, int boundWidth, int boundHeight) {

        float scaledWidth = boundWidth;
        float scaledHeight = boundHeight;

        // fit the imageview according to the longer size
        if((float) bitmapWidth / bitmapHeight > scaledWidth / scaledHeight) {
            // this is wider than a constraining box
            scaledHeight = (int) (scaledWidth / bitmapWidth * bitmapHeight);
        } else {
            // this is taller than a constraining box
            scaledWidth = (int) (scaledHeight / bitmapHeight * bitmapWidth);
        }
        return new PointF(scaledWidth, scaledHeight);
    }

    /**
     * Decodes filePath fitted to the size given at construction; a null result makes the activity
     * finish instead of showing anything.
     */
    public class BitmapLoadTask extends ExecutableTask<Void, Void, Bitmap> {
    	public int targetWidth, targetHeight;

    	public BitmapLoadTask(int width, int height) {
    		targetWidth = width;
    		targetHeight = height;
        }
    	
        @Override
        public Bitmap doInBackground(Void... voids) {
        	BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; a file that yields no positive size ends
            // the task with null.
            options.inJustDecodeBounds = true;
            BitmapUtils.decodeFile(filePath, options);
            
            if(options.outWidth <= 0 || options.outHeight <= 0) {
            	return null;
            }
                        
            int orientationDegreeInfo = CloudUtils.getExifOrientationDegrees(new File(filePath));
            int bitmapWidth = options.outWidth; 
            int	bitmapHeight = options.outHeight;
            // Quarter turns swap the sides so the fit is computed on the upright image; the
            // decoded bitmap is then rotated by the same degrees.
            if(orientationDegreeInfo == 90 || orientationDegreeInfo == 270){
            	bitmapWidth = options.outHeight;
            	bitmapHeight = options.outWidth;
            }

            final PointF scaledDimensions = fitBounds(CropActivity.this,bitmapWidth, bitmapHeight, targetWidth, targetHeight);
            // The second argument is the fitted width times height, e.g. 1080 * 810 = 874800.
            final Bitmap loadedBitmap = ThumbnailDecoder.decodeLocalFile(filePath, (int)scaledDimensions.x*(int)scaledDimensions.y, Bitmap.Config.ARGB_8888);
            
            Bitmap resultBitmap = null;
            if ( loadedBitmap != null ) {
            	resultBitmap = BitmapUtil.rotateBitmap(loadedBitmap, orientationDegreeInfo); 
            }
            
            return resultBitmap;
        }

        @Override
        public void onPostExecute(Bitmap resultBitmap) {
            super.onPostExecute(resultBitmap);

            if ( resultBitmap == null ) {
            	CropActivity.this.finish();
            	return;
            }
            
            // The bitmap is placed before onImageLoaded, so subclasses can already read it through
            // getBitmap.
            cropView.setBitmap(resultBitmap);

            onImageLoaded();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a missing intent or a path extra that does not name an existing file, it finishes and
        // returns before cropView exists, so no load ever starts.
        Intent intent = getIntent();
        if ( intent == null ) {
        	finish();
        	fileLoaded = false;
        	return;
        }
        
        filePath = intent.getStringExtra("extra_file");
        if ( filePath == null || !new File(filePath).exists() ){
        	finish();
        	fileLoaded = false;
        	return;
        }
        
        fileLoaded = true;
        
        this.getTActionBar().clearButtons();
    	        
        this.cropView = new CropView(this);
        this.addContentViewDefault(cropView);
    }
    
    public boolean isFileLoaded(){
    	return fileLoaded;
    }
    
    /**
     * Subclass에서 이미지가 로드된 후에 해야 할 업무를 구현한다.
     */
    public abstract void onImageLoaded();
    
    /**
     * crop된 bitmap의 이미지를 저장한다.
     * @param targetBitmap       크롭할 비트맵
     * @param cropRectangle    사용자가 선택한 이미지 크롭살
     * @return                       크롭된 이미지의 절대 경로이며, 오류 시에는 null이다.
     */
    public static String saveCroppedBitmap(Bitmap targetBitmap, Rect cropRectangle ){
        // Writes the crop as a PNG, named from a timestamp, into the directory from
        // CloudFileUtils. An IO failure or a false return from compress leaves the result null,
        // and the stream is closed in finally in every case.
        String saveAbsolutePath = null;
        File targetFile = new File(CloudFileUtils.getOrCreateDir(), DateTimeUtils.timestampWithSuffix("png"));
    	
    	Bitmap croppedBitmap = PhotoUtils.cropBitmap(targetBitmap, cropRectangle, 1);
        final boolean EXISTS = targetFile.exists();
        FileOutputStream fileOutputStream = null;                        

        try {
            if (!EXISTS) targetFile.createNewFile();

            fileOutputStream = new FileOutputStream(targetFile);            
            boolean compressed = croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            
            // Set only when compress succeeds, so a failed write or any IOException leaves the result null.
            if (compressed) saveAbsolutePath = targetFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
        	if ( fileOutputStream != null ) {
        		try { fileOutputStream.close(); } catch(IOException e) {;}
        	}
        }
        
        return saveAbsolutePath;
    }
}
