/*
 * Main-thread front end of the image loader. It keeps one pending action per target, hands actions
 * to a RequestDispatcher running on its own thread, and takes finished work back on the main
 * thread. enqueueRequest cancels any older action for the same target before submitting. The
 * dispatcher posts message 10 with a batch of hunters to MAIN_HANDLER, which passes each to
 * deliverBatch. deliverResult skips cancelled actions, clears the target's entry and calls process
 * or cancel on the action. The static helpers set file-type icons and choose between a cached
 * thumbnail, a placeholder or an asynchronous request, all through the single shared instance.
 */
package image.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.RoundedRectImageView;
import com.skt.prod.cloud.model.FileData;

import app.util2.CharSequenceUtil;
import app.util2.CommonUtils;
import app.content.model.MediaCategory;
import app.animation.BitmapData;
import app.image.source.ThumbnailSource;
import e.a.a.a.b.v.action.FetchAction;
import e.a.a.a.b.v.callback.FetchCallback;
import e.a.a.a.b.v.decoder.BitmapDecoder;
import e.a.a.a.b.v.decoder.Decoder;
import e.a.a.a.b.v.decoder.DownloadDecoder;
import e.a.a.a.b.v.decoder.MediaItemDecoder;
import app.thumbnail.CacheKey;
import app.thumbnail.ThumbnailKey;
import app.image.loader.cache.ImageCacheManager;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageManager {
   /**
    * Runs on the main looper and handles only message 10. Each hunter carries the manager it was
    * built with, and delivery goes to that manager.
    */
   public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper()) {
      @Override public void handleMessage(Message msg) {
         switch (msg.what) {
            case 10: {
               @SuppressWarnings("unchecked") List<BitmapHunter> batch = (List<BitmapHunter>)msg.obj;
               for (int i = 0, n = batch.size(); i < n; i++) {
                  BitmapHunter hunter = batch.get(i);
                  deliverHunter(hunter.manager, hunter);
               }
               break;
            }
         }
      }
   };

   /**
    * Maps a target, either a view or a callback, to its current action. Keys are held weakly, so a
    * target that is no longer referenced elsewhere loses its entry.
    */
   public final Map<Object, FetchAction> pendingRequests;
   public final RequestDispatcher dispatcher;
   public final List<Decoder> requestHandlers;

   private ImageManager() {
      this.pendingRequests = new WeakHashMap<>();
      this.dispatcher = new RequestDispatcher(MAIN_HANDLER);
      this.requestHandlers = new ArrayList<>(3);

      // Order matters: BitmapHunter.forRequest uses the first decoder whose canDecode accepts the
      // data.
      requestHandlers.add(new MediaItemDecoder());
      requestHandlers.add(new BitmapDecoder());
      requestHandlers.add(new DownloadDecoder());
   }

   // holds the shared instance, created on first use
   public static class ManagerHolder {
      /**
       * Holder idiom: INSTANCE, and with it the dispatcher thread and its pools, is created once,
       * on first access to ManagerHolder.
       */
      public static final ImageManager INSTANCE = new ImageManager();
   }

   /** Start an image request using the specified {@code ThumbnailSource}. */
   public final ImageRequestBuilder createBuilder(ThumbnailSource source) {
      return new ImageRequestBuilder(this, source);
   }

   public void enqueueRequest(FetchAction action) {
      Object target = action.getTarget();
      // A target already mapped to this very action is not cancelled again. A null target skips
      // the map entirely, so such an action cannot be cancelled through cancelRequest.
      if (target != null && pendingRequests.get(target) != action) {
         cancelRequest(target);
         pendingRequests.put(target, action);
      }

      // 1: submit request
      RequestDispatcher.DispatcherHandler.sendMessage(dispatcher.handler, 1, action);
   }

   /** Cancel any existing requests for the specified target {@link View}. */
   public final void cancelRequest(Object target) {
      // pendingRequests is a plain WeakHashMap shared with enqueueRequest and deliverResult, so
      // all access must stay on the main thread.
      if (!Utilities.isMainThread()) {
         throw new IllegalStateException("Method call should happen from the main thread.");
      }

      FetchAction action = pendingRequests.remove(target);
      if (action != null) {
         // The flag is set here, before the dispatcher sees message 2, so a result that is already
         // on its way is dropped by deliverResult.
         action.cancelled = true;
         // 2: cancel request
         RequestDispatcher.DispatcherHandler.sendMessage(dispatcher.handler, 2, action);
      }
   }

   public final void deliverResult(LoadedFrom from, BitmapData result, FetchAction fetchAction) {
      if (fetchAction.cancelled) {
         return;
      }

      // Only a non-cancelled action gets here. enqueueRequest cancels any older action for the
      // same target, so the entry removed is this action's own.
      Object target = fetchAction.getTarget();
      if (target != null) {
         pendingRequests.remove(target);
      }

      // A null result means the decode failed, and the action is told through cancel instead of
      // process.
      if (result != null) {
         fetchAction.process(from, result);
      } else {
         fetchAction.cancel();
      }
   }

   /**
    * Every action attached to one hunter, the primary and all joined ones, receives the same
    * BitmapData and LoadedFrom.
    */
   public final void deliverBatch(BitmapHunter hunter) {
      FetchAction action = hunter.request;
      List<FetchAction> joined = hunter.requests;
      boolean hasMultiple = joined != null && !joined.isEmpty();
      // If all actions were cancelled (request null and requests empty), there is nothing to
      // deliver.
      boolean shouldDeliver = action != null || hasMultiple;
      if (!shouldDeliver) {
         return;
      }

      BitmapData result = hunter.result;
      LoadedFrom from = hunter.loadedFrom;

      if (action != null) {
         deliverResult(from, result, action);
      }
      if (hasMultiple) {
         for (int i = 0, n = joined.size(); i < n; i++) {
            FetchAction join = joined.get(i);
            deliverResult(from, result, join);
         }
      }
   }


   public static void deliverHunter(ImageManager manager, BitmapHunter hunter) {
      manager.deliverBatch(hunter);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Static methods
   ///////////////////////////////////////////////////////////////////////////
   /**
    * Start an image request using the specified {@code ThumbnailSource}.
    */
   public static ImageRequestBuilder builderFor(ThumbnailSource source) {
      return ManagerHolder.INSTANCE.createBuilder(source);
   }

   public static void loadFileThumbnail(RoundedRectImageView imageView, ImageView videoBadgeView, final FileData fileData) {
      // FileData is passed as the ThumbnailSource for the load.
      ImageManager.loadFileIcon(fileData.fileType, fileData.encryptedYn, imageView, videoBadgeView, fileData);
   }

   public static void loadFileIcon(final MediaCategory mediaType, boolean isEncrypted, final RoundedRectImageView imageView,
                                   final ImageView videoBadgeView, ThumbnailSource source) {
      // Cancels any earlier load into this view first, so a late result cannot overwrite the icon
      // set below.
      ManagerHolder.INSTANCE.cancelRequest(imageView);
      // The border is removed for plain icons and set back to 1 dp only when a thumbnail result
      // arrives.
      imageView.setBorderWidth(0);

      // Encrypted files always get the protected icon, and no thumbnail load is started.
      if (isEncrypted) {
         imageView.setImageResource(R.drawable.icon_40_file_protected);
         return;
      }

      // The cases are MediaCategory ordinals, so reordering that enum changes which icon each
      // category gets.
      switch (mediaType.ordinal()) {
         case 0:
            imageView.setImageResource(R.drawable.icon_40_file_image);
            break;
         case 1:
            imageView.setImageResource(R.drawable.icon_40_file_music);
            break;
         case 2:
            imageView.setImageResource(R.drawable.icon_40_file_video);
            break;
         case 3:
            imageView.setImageResource(R.drawable.icon_40_file_record);
            break;
         case 4:
            imageView.setImageResource(R.drawable.icon_40_file_zip);
            break;
         case 5:
         case 6:
         case 9:
         case 11:
            imageView.setImageResource(R.drawable.icon_40_file_document);
            break;
         case 7:
         case 12:
            imageView.setImageResource(R.drawable.icon_40_file_presentation);
            break;
         case 8:
         case 13:
            imageView.setImageResource(R.drawable.icon_40_file_spreadsheet);
            break;
         case 10:
            imageView.setImageResource(R.drawable.icon_40_file_pdf);
            break;
         default:
            imageView.setImageResource(R.drawable.icon_40_file_etc);
            break;
      }

      // The icon set above stays visible until a thumbnail replaces it. Placeholder 0 keeps it in
      // place, and CrossFadeDrawable fades from it.
      if (mediaType == MediaCategory.IMAGE || mediaType == MediaCategory.VIDEO || mediaType == MediaCategory.MUSIC) {
         ImageManager.loadImage(imageView, source, 0, new FetchCallback() {
            @Override
            public void onResult(BitmapData result) {
               if (mediaType == MediaCategory.VIDEO) {
                  // The video badge is shown only when a video thumbnail result exists and is
                  // hidden for a null result.
                  videoBadgeView.setVisibility(result != null ? View.VISIBLE : View.GONE);
               }
               imageView.setBorderWidth(CommonUtils.dpToPx(1.0f));
            }

            @Override
            public void onCancel() {

            }
         }, ThumbnailKey.smallThumbnail);
      }
   }

   public static void loadImage(ImageView view, ThumbnailSource source, int placeHolderRes, int sizeHint, FetchCallback callback, boolean fadeIn) {
      // Uses the small thumbnail key by default.
      loadImage(view, source, placeHolderRes, sizeHint, callback, fadeIn, ThumbnailKey.smallThumbnail);
   }

   public static void loadImage(ImageView view, ThumbnailSource source, int placeHolderRes, FetchCallback callback, CacheKey cacheKey) {
      // Uses sizeHint 0 and fade-in enabled.
      loadImage(view, source, placeHolderRes, 0, callback, true, cacheKey);
   }

   public static void loadImage(ImageView view, ThumbnailSource source, int placeHolderRes, int sizeHint, FetchCallback callback, boolean fadeIn, CacheKey cacheKey) {
      // Only ThumbnailKey is handled. Any other key, or null, returns without touching the view or
      // calling the callback.
      if (cacheKey == null || !(cacheKey instanceof ThumbnailKey)) {
         return;
      }

      // The cache is probed at 192 for small thumbnails and at 512 for every other size.
      int hintSize = ((ThumbnailKey)cacheKey).size == ThumbnailKey.ThumbnailSize.THUMBNAIL_SMALL ? 192 : 512;
      BitmapData result = ImageCacheManager.getInstance().getThumbnail(source, hintSize);
      if (result != null && result.isValid()) {
         // Cache hit: any pending load for the view is cancelled first so it cannot replace this
         // bitmap, then the bitmap is shown at once without fading.
         ImageManager.cancelLoad(view);
         CrossFadeDrawable.show(view, result, false);
         if (callback != null) {
            callback.onResult(result);
         }
      } else if (fadeIn && (source.getFile() == null || !source.getFile().exists())
              && CharSequenceUtil.isEmpty(source.getThumbnailPath())) {
         // null 파일에 placeHolderRes 없는 경우와 에러 발생인 경우는 처리
         if (sizeHint != 0) {
            // In this branch sizeHint is used as a drawable resource id. A non-zero value is shown
            // as the image and the callback is not told.
            view.setImageResource(sizeHint);
         } else {
            // With sizeHint 0, the placeholder is shown if there is one, and the caller gets
            // onCancel.
            if (placeHolderRes != 0) {
               view.setImageResource(placeHolderRes);
            }
            if (callback != null) {
               callback.onCancel();
            }
         }
      } else {
         // Starts an asynchronous load. cacheKey becomes the memoryPolicy that selects the
         // dispatcher's pool, and fadeIn is always enabled here whatever the fadeIn argument says.
         ImageRequestBuilder imageRequestBuilder = ImageManager.builderFor(source);
         imageRequestBuilder.placeholderRes = placeHolderRes;
         imageRequestBuilder.options.sizeHint = sizeHint;
         imageRequestBuilder.options.memoryPolicy = cacheKey;
         imageRequestBuilder.fadeIn();
         imageRequestBuilder.options.listener = callback;
         imageRequestBuilder.into(view);
      }
   }

   public static void cancelLoad(ImageView view) {
      ManagerHolder.INSTANCE.cancelRequest(view);
   }

   public static void cancelCallback(FetchCallback callback) {
      // Uses the callback itself as the key into pendingRequests.
      ManagerHolder.INSTANCE.cancelRequest(callback);
   }
}
