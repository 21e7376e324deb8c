/*
 * Renders an album card as one off-screen bitmap: a collage layout is chosen from the feed's frame
 * type, its cells are painted, and up to six images are drawn into them. resetBuffer must run
 * before showFeed, because drawFrame throws while no buffer canvas exists. Cached bitmaps are
 * drawn at once. Missing ones are requested through AlbumBitmapCallback objects kept in loaders,
 * which clearLoaders cancels. onDraw only copies the buffer, and onSizeChanged rebuilds it and
 * replays the stored albumProperty when the width changes.
 */
package com.skt.prod.cloud.activities.story.album.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.AlbumDesc
import com.skt.prod.cloud.model.story.AlbumProperty
import app.story.album.AlbumBitmapCallback
import app.tiles.ShapeLayout
import app.tiles.layouts.FivePartShapeE
import app.tiles.layouts.FivePartShapeG
import app.tiles.layouts.FivePartShapeH
import app.tiles.layouts.FourPartShapeJ
import app.tiles.layouts.QuadCornerLayout
import app.tiles.layouts.QuadSlantLayout
import app.tiles.layouts.SixLeftLayout
import app.tiles.layouts.SixPartShapeA
import app.tiles.layouts.SixPartShapeB
import app.tiles.layouts.SixPartShapeC
import app.tiles.layouts.SixPartShapeD
import app.tiles.layouts.SixSplitLayout
import app.collage.layout.single.SingleLayout
import app.collage.layout.triple.TripleLayoutEight
import app.collage.layout.triple.TripleLayoutSeven
import app.collage.layout.pair.PairLayoutFive
import app.collage.layout.pair.PairLayoutFour
import app.collage.render.CollageRenderer
import app.startup.BaseCloudApplication
import app.animation.CloudFileImageProvider
import app.image.loader.cache.ImageCacheManager
import image.loader.ImageManager
import e.a.a.a.b.v.callback.FetchCallback
import app.thumbnail.ThumbnailKey
import app.content.model.MediaCategory
import app.util2.Logger
import app.base.AppContext
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Album Image 를 보여주기 위한 View
 */
class AlbumImageView : View {
	// 프레임이 그려진 Bitmap
	private var canvas: Canvas? = null
	/**
	 * Off-screen buffer that every draw method paints into through the canvas field; onDraw copies
	 * it to the screen.
	 */
	private var frameBitmap: Bitmap? = null
	/**
	 * Layout last drawn by drawFrame. The per-cell draw methods return without drawing while it is
	 * null.
	 */
	private var frame: ShapeLayout? = null

	private val borderSize: Int
	var albumProperty: AlbumProperty? = null
	private val matrix = Matrix()
	private val rect = RectF()
	/**
	 * Bitmap filtering is enabled because cell images are scaled by the center-crop matrix.
	 */
	private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
	private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
	private val moreTextSize: Int
	val missingDrawable: Drawable
	/**
	 * Pending asynchronous image requests started by showFeed, so clearLoaders can cancel them
	 * before the view shows another feed.
	 */
	private val loaders = ArrayList<FetchCallback>()

	companion object {
		// Public entry point to the private drawCellBitmap, for code outside the class that
		// receives a bitmap for a cell position.
		fun drawBitmapOn(view: AlbumImageView, position: Int, originImage: Bitmap) {
			view.drawCellBitmap(position, originImage)
		}
	}

	init {
		val cloudApp = CloudApplication.getInstance()
		borderSize = cloudApp.getResources().getDimensionPixelSize(R.dimen.story_album_feed_border_size)
		moreTextSize = (AppContext.app as BaseCloudApplication).getResources().getDimensionPixelSize(R.dimen.story_album_more_text_size)
		missingDrawable = androidx.core.content.res.ResourcesCompat.getDrawable((AppContext.app as BaseCloudApplication).getResources(), R.drawable.story_missing_img, null)!!
		textPaint.textSize =	moreTextSize.toFloat()
		textPaint.color = ContextCompat.getColor(context, R.color.white)
	}

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		frameBitmap?.let {
			canvas.drawBitmap(it, 0f, 0f, paint)
		}
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		// 폭이 바뀌면 버퍼를 다시 만들고 기존 Feed 를 다시 그려준다.
		if (oldw != w) {
			// Only a width change triggers a redraw, and only once a feed has been shown. A
			// height-only change keeps the old buffer.
			albumProperty?.let {
				resetBuffer(w, h)
				showFeed(it)
			}
		}
	}

	fun resetBuffer(viewW: Int, viewH: Int) {
	    // Replaces the buffer with a blank one, so everything drawn before is lost until showFeed
	    // runs again.
	    frameBitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888)
		canvas = Canvas(frameBitmap!!)
	}

	/**
	 * Cancels every request still registered and forgets them, so late bitmaps from an old feed
	 * are not drawn.
	 */
	fun clearLoaders() {
		loaders.forEach {
			ImageManager.cancelCallback(it)
		}

		loaders.clear()
	}

	/**
	 * Returns true when there is no previous feed. Otherwise it returns true when any header
	 * field, the list size, or the set of the first six images differs.
	 */
	fun isFeedChanged(newFeed: AlbumProperty) : Boolean {
		this.albumProperty?.let{ prevAlbumProperty ->
			if (prevAlbumProperty.cardId != newFeed.cardId) {
				return true
			}

			if (prevAlbumProperty.memo != newFeed.memo) {
				return true
			}

			if (prevAlbumProperty.albumFeedList.size != newFeed.albumFeedList.size) {
				return true
			}

			if (prevAlbumProperty.startTime != newFeed.startTime) {
				return  true
			}

			if (prevAlbumProperty.endTime != newFeed.endTime) {
				return  true
			}

			// Compares the first six entries as fileId sets, ignoring order. For example, [A,B]
			// against [B,A] with the same thumbnailUris counts as unchanged.
			val prevIds: MutableMap<Long, AlbumDesc> = HashMap()
			val ids: MutableMap<Long, AlbumDesc> = HashMap()

			// The sizes are already known to be equal here, so indexing newFeed with the same
			// bound stays in range.
			for (i in 0 until min(6, prevAlbumProperty.albumFeedList.size)) {
				prevIds[prevAlbumProperty.albumFeedList[i].fileId] = prevAlbumProperty.albumFeedList[i]
				ids[newFeed.albumFeedList[i].fileId] = newFeed.albumFeedList[i]
			}

			for (fileId in prevIds.keys) {
				if (ids[fileId] == null) {
					return true
				}

				if (ids[fileId]?.thumbnailUri != prevIds[fileId]?.thumbnailUri) {
					return true
				}

				// Matched ids are removed, so anything left in ids afterwards is an image that
				// appears only in the new feed.
				ids.remove(fileId)
			}

			return ids.isNotEmpty()
		}
		return true
	}


	fun showFeed(feed: AlbumProperty) {
		// Example of the frame type: 43 gives cell count 4 and variant 3, which selects
		// QuadSlantLayout. An unknown pair such as 47 falls back to a default picked by
		// albumCount.
		if (feed.albumCount > 0) {
			// frameType 의 십의 자리는 셀 개수, 일의 자리는 해당 개수 안에서의 레이아웃 종류이다.
			val frameIndex = feed.frameType % 10
			val frameCellCount = feed.frameType / 10
			var layout: ShapeLayout? = when (frameCellCount) {
				2 -> when (frameIndex) {
					1 -> PairLayoutFive()
					2 -> PairLayoutFour()
					else -> null
				}
				3 -> when (frameIndex) {
					1 -> TripleLayoutEight()
					2 -> TripleLayoutSeven()
					else -> null
				}
				4 -> when (frameIndex) {
					1 -> QuadCornerLayout()
					2 -> FourPartShapeJ()
					3 -> QuadSlantLayout()
					else -> null
				}
				5 -> when (frameIndex) {
					1 -> FivePartShapeE()
					2 -> FivePartShapeG()
					3 -> FivePartShapeH()
					else -> null
				}
				6 -> when (frameIndex) {
					1 -> SixSplitLayout()
					2 -> SixLeftLayout()
					3 -> SixPartShapeA()
					4 -> SixPartShapeB()
					5 -> SixPartShapeC()
					6 -> SixPartShapeD()
					else -> null
				}
				else -> null
			}
			if (layout == null) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.error("AlbumImageView", "[findFrame] failed to find frame, type : ${feed.frameType} count: ${feed.albumCount}")
				}
				// 맞는 프레임이 없으면 이미지 개수에 따른 기본 프레임을 사용한다.
				layout = when (feed.albumCount) {
					1 -> SingleLayout()
					2 -> PairLayoutFive()
					3 -> TripleLayoutEight()
					4 -> QuadCornerLayout()
					5 -> FivePartShapeE()
					else -> SixSplitLayout()
				}
			}
			// Clears the buffer and sets frame, which must happen before any cell is drawn below.
			drawFrame(layout)
			val count = feed.albumCount
			// Only six images are shown, so for 9 images the last cell gets the text "+3".
			val moreCount = count - 6
			val isDrawText = moreCount > 0
			val height = layout.height
			val width = layout.width

			val rect = RectF()
			var index = -1
			// Finds the cell whose rectangle touches the layout's right and bottom edges. The
			// overflow count is drawn on that cell.
			for (i in 0 until layout.count) {
				// right 에 width 및 bottom 에 height 가 들어간 interval 이 남은 개수 텍스트가 들어가야 할 곳이다.
				// 이미 index 찾았으면 더이상 찾지 않는다.
				if (index < 0) {
					layout.fillRect(i, rect)
					if (rect.right == width.toFloat() && rect.bottom == height.toFloat()) {
						index = i
					}
				}
			}

			// Assumes albumFeedList holds at least min(6, albumCount) entries.
			for (j in 0 until min(6, count)) {
				val albumDesc = feed.albumFeedList[j]
				val imageProvider =	CloudFileImageProvider(albumDesc.fileId, albumDesc.thumbnailUri)
				val bitmap = ImageCacheManager.getInstance()
					.loadCached(imageProvider, null, true)
				// A cache hit is drawn synchronously. A recycled or invalid bitmap is treated as a
				// miss and fetched again.
				if (bitmap != null && bitmap.isValid && !bitmap.data.isRecycled) {
					drawCellBitmap(j, bitmap.data)
					if (isDrawText && j == index) {
						// 이미지 위에 남은 개수 텍스트를 그려준다.
						val moreText = "+$moreCount"
						drawCellText(j, moreText)
					}
				} else {
					// AlbumBitmapCallback 에서 Bitmap 이 넘어오면서 image 와 text 를 그려준다.
					val callback = AlbumBitmapCallback(j, this, feed, isDrawText, index, count)
					// Videos request ThumbnailKey.original as the memory policy, while all other
					// media request screenailThumbnail.
					val thumbnailKey = if (MediaCategory.fromMediaType(albumDesc.fileType) == MediaCategory.VIDEO) ThumbnailKey.original else ThumbnailKey.screenailThumbnail
					ImageManager.builderFor(imageProvider).also {
						it.options.memoryPolicy = thumbnailKey
					}.intoCallback(callback)
					loaders.add(callback)
				}
			}
		} else {
			// A feed with no images still gets a frame, with the missing-image drawable centered
			// in its single cell.
			val layout = SingleLayout() // 앨범 카운트가 0 인 경우에는 단일 프레임에 빈 이미지를 보여준다.
			drawFrame(layout)
			drawCellPlaceholder(0, missingDrawable)
		}

		// Stored last, so onSizeChanged and isFeedChanged see the feed that was actually drawn.
		feed.let {
			this.albumProperty = it
		}
	}

	/**
	 * 특정 셀(sub-image)의 렌더링되는 영역을 반환한다. 단,
	 * [AlbumImageView]의 크기에 따라 레이아웃이 다시 계산되므로 불안정하다.
	 *
	 * @param index 렌더링되는 영역을 찾을 셀의 인덱스
	 * @param frame [AlbumImageView]에서 사용중인 [ShapeLayout]
	 * @param viewWidth 렌더링될 [AlbumImageView]의 가로 크기
	 * @param viewHeight 렌더링될 [AlbumImageView]의 세로 크기
	 * @return 해당 셀이 렌더링되는 영역. 해당하는 셀이 없을 경우 `null`. 함수를 다시 호출할 때 값이 변경될 수 있다.
	 */
	fun getCellRect(index: Int, frame: ShapeLayout, viewWidth: Int, viewHeight: Int): RectF? {
		// Returns the shared rect field, so each call overwrites the previous result. Callers must
		// use it before calling again.
		if (index < 0 || frame.count <= index) return null
		CollageRenderer.layoutFrame(frame, index, viewWidth, viewHeight,
			paddingLeft, paddingTop, paddingRight, paddingBottom, borderSize, rect)
		return rect
	}

	/**
	 * 주어진 [frame] 레이아웃을 사용하여 Album 이미지 프레임을 그린다.
	 */
	private fun drawFrame(frame: ShapeLayout) {
		val canvas = canvas ?: throw IllegalStateException("prepare must be called")
		val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			color = ContextCompat.getColor(context, R.color.gray_11)
		}
		// Fills the whole buffer white first, so gaps between cells and any leftover image from an
		// earlier feed are covered.
		canvas.drawColor(Color.WHITE)
		// Every cell gets a gray background, which stays visible until an image is drawn over it.
		for (i in 0 until frame.count) {
			val cellRect = getCellRect(i, frame, canvas.width, canvas.height) ?: continue
			canvas.drawRect(cellRect, bgPaint)
		}

		this.frame = frame
		invalidate()
	}

	/**
	 * [AlbumImageView]의 [index]번째 셀(sub-image) 영역에 그려진다.
	 * 단, [AlbumImageView]의 크기에 따라 레이아웃이 계산되기 때문에 안정하지 않다.
	 *
	 * @param index Bitmap 이 렌더링될 Cell 의 Index
	 * @param originImage 원본 이미지
	 */
	private fun drawCellBitmap(index: Int, originImage: Bitmap) {
		// Copied into locals so the null checks also cover the later uses.
		val canvas = canvas
		val frame = frame
		if (canvas == null || frame == null) return

		val bitmap = originImage
		val cellRect = getCellRect(index, frame, canvas.width, canvas.height) ?: return
		matrix.run {
			// center-crop 수행
			val bw = bitmap.width
			val bh = bitmap.height
			val tw = cellRect.width()
			val th = cellRect.height()

			// Scales by the larger ratio so the image covers the cell, then shifts by half the
			// overflow to center it. Example: a 400x200 bitmap in a 100x100 cell gives scale 0.5,
			// a scaled size of 200x100, dx 50 and dy 0.
			val scale = max(tw / bw, th / bh)
			val dx = max(0f, bw * scale - tw) / 2f
			val dy = max(0f, bh * scale - th) / 2f
			reset()
			postScale(scale, scale)
			postTranslate(-dx, -dy)
		}

		// Receives the cell rectangle and the crop matrix for the actual drawing.
		CollageRenderer.drawBitmapInViewport(canvas, bitmap, cellRect, matrix, paint)
		invalidate()
	}

	fun drawCellPlaceholder(index: Int, drawable: Drawable) {
		val canvas = canvas
		val frame = frame
		if (canvas == null || frame == null|| index < 0 || index >= frame.count) return
		val cellRect = getCellRect(index, frame, canvas.width, canvas.height) ?: return
		// Centers the drawable inside the cell. When the drawable is larger than the cell, the
		// offset is clamped to 0 and it starts at the cell's top-left corner. Example: a 300-wide
		// cell and a 100-wide drawable give a left offset of 100.
		val left = max(0f, (cellRect.width() - drawable.intrinsicWidth) / 2.0f).toInt() + cellRect.left.toInt()
		val top = max(0f, (cellRect.height() - drawable.intrinsicHeight) / 2.0f).toInt() + cellRect.top.toInt()
		drawable.setBounds(left, top, left + drawable.intrinsicWidth, top + drawable.intrinsicHeight)
		drawable.draw(canvas)
		invalidate()
	}

	fun drawCellText(index: Int, text: String) {
		val canvas = canvas
		val frame = frame
		if (canvas == null || frame == null) return
		val cellRect = getCellRect(index, frame, canvas.width, canvas.height) ?: return
		val textWidth = textPaint.measureText(text)
		// The layout width is the measured text width rounded up, so the text stays on one line.
		val textLayout = StaticLayout(text, textPaint, ceil(textWidth).toInt(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
		// The translucent black background is handed to drawTextLayout with the layout's measured
		// width and height, so the "+N" text stays readable over the photo.
		val bgColor = ContextCompat.getColor(context, R.color.black_opacity_40)
		CollageRenderer.drawTextLayout(canvas, textLayout, cellRect, textLayout.width.toFloat(), textLayout.height.toFloat(), bgColor);
		invalidate()
	}
}
