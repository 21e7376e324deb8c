/*
 * Collects unrelated helpers in one object whose members are all exposed as static methods to Java
 * callers: photo orientation and EXIF copying, icons and colors for file types, filtering of media
 * lists, removal of local or cloud entries through a MediaDao, coroutine start-up and stack-trace
 * recovery, Dagger Android injector lookup, SSO request validation, and string, collection and
 * Base64 utilities. Most methods stand alone and do not throw for expected failures; they log and
 * return null, 0, -1, false or an empty result instead. Two mutable fields, line1Number and
 * browserPackage, hold the results of a telephony lookup and a browser resolution, and every
 * caller shares them. The call chains that matter are getExifOrientationDegrees to
 * createExifInterface to exifOrientationToDegrees, startCoroutine to createCoroutineUnintercepted
 * to intercepted, handleCoroutineException to handlerException to addSuppressed, and
 * deleteFileByUniqueId to combineSelection and deleteFile.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DEPRECATION")

package app.util

import app.common.CollectionUtil
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment

import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData

import app.cloud.dao.MediaDao
import app.cloud.db.DbUtils
import app.config.BuildConfigFlags
import app.content.model.MediaCategory
import app.content.model.SyncedMediaItem
import app.base.AppContext
import debuglog.db.DebugLogDatabaseHelper
import debuglog.model.DebugLogRecord
import app.sso.auth.SsoLog
import app.startup.BaseCloudApplication
import app.toast.CloudToast
import app.util.CollectionUtils
import app.util2.CommonUtils
import app.util2.Logger

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
import dagger.android.HasActivityInjector
import dagger.android.HasFragmentInjector
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Provider

import okhttp3.HttpUrl

import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.binary.BaseNCodec
import org.apache.commons.lang3.ArrayUtils

import tid.sktelecom.ssolib.SSOInterface
import tid.sktelecom.ssolib.model.SSORequest

import java.io.Closeable
import java.io.File
import java.io.UnsupportedEncodingException
import java.util.ArrayDeque
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.collections.optimizeReadOnlySet
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.internal.IMPLEMENTATIONS
import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass
import kotlin.sequences.TransformingSequence

import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.DEBUG
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.handleCoroutineExceptionImpl
import kotlinx.coroutines.internal.tryCopyException

object CloudUtils {

    /**
     * Holds the result of the line-1 lookup done in hasLine1Number; it stays null until that
     * lookup runs, and a null reading leaves it null so the lookup runs again on the next call.
     */
    @JvmStatic
    var line1Number: String? = null

    /**
     * Holds the result of getCustomTabsPackage; a non-null value is returned at once on later
     * calls, while null, meaning no suitable package was found, makes every call run the package
     * queries again.
     */
    @JvmStatic
    var browserPackage: String? = null

    /**
     * Returns 0 when the file is missing or its EXIF cannot be read; otherwise it returns the
     * clockwise angle from exifOrientationToDegrees, so a file tagged ORIENTATION_ROTATE_90 gives
     * 90.
     */
    @JvmStatic
    fun getExifOrientationDegrees(file: File): Int {
        var degrees = 0
        if (file.exists()) {
            val exif: ExifInterface? = createExifInterface(file.absolutePath)
            if (exif != null) {
                degrees = exifOrientationToDegrees(exif)
            }
        }
        return degrees
    }

    /**
     * Catches every Throwable from the constructor, such as a bad path or an unreadable or
     * unsupported file, logs it at WARN when that level is enabled, and returns null so callers
     * check for null rather than catch.
     */
    @JvmStatic
    fun createExifInterface(path: String): ExifInterface? {
        try {
            return ExifInterface(path)
        } catch (t: Throwable) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn(
                    "ExifInterfaceHelper",
                    "[createExifInterface]",
                    t
                )
            }
            return null
        }
    }

    /**
     * Maps only the three pure rotations; flipped and transposed orientations fall into the else
     * branch and give 0, and so does a null exif.
     */
    @JvmStatic
    fun exifOrientationToDegrees(exif: ExifInterface?): Int {
        var rotDegrees = 0
        if (exif != null) {
            // A missing tag is read as ORIENTATION_NORMAL, which means no rotation, so it gives 0
            // like an explicit ORIENTATION_NORMAL.
            val `val` = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            if (`val` != ExifInterface.ORIENTATION_NORMAL) {
                when (`val`) {
                    // The plain clockwise rotations of the EXIF orientation field.
                    ExifInterface.ORIENTATION_ROTATE_180 -> rotDegrees = 180
                    ExifInterface.ORIENTATION_ROTATE_90 -> rotDegrees = 90
                    ExifInterface.ORIENTATION_ROTATE_270 -> rotDegrees = 270
                    else -> rotDegrees = 0
                }
            }
        }
        return rotDegrees
    }

    /**
     * Rotates a copy of the whole image about the origin using a fresh Matrix, with filter set to
     * true to smooth the result. Any Throwable, including an OutOfMemoryError on a large bitmap,
     * makes it return null rather than propagate.
     */
    @JvmStatic
    fun rotateBitmap(img: Bitmap, degree: Int): Bitmap? {
        // Getting width & height of the given image.
        var rotate: Bitmap? = null
        try {
            val w: Int
            val h: Int
            w = img.width
            h = img.height
            // Setting rotation
            val mtx = Matrix()
            // For 90 or 270 degrees the output has width and height swapped, because createBitmap
            // sizes the result to the bounds after the transform.
            mtx.postRotate(degree.toFloat())
            // Rotating Bitmap
            rotate = Bitmap.createBitmap(img, 0, 0, w, h, mtx, true)
        } catch (e: Throwable) {
            return null
        }

        return rotate
    }

    // Rotates by the normalized angle; returns the same bitmap when no rotation is needed.
    @JvmStatic
    fun rotateBitmapByAngle(bitmap: Bitmap, degree: Int): Bitmap {
        // The degree is folded into range first, so -90 becomes 270 and 450 becomes 90, and a
        // whole turn such as 720 gives 0 and returns the input without copying. Unlike
        // rotateBitmap, this method does not catch allocation failures.
        val angle = normalizeAngle(degree)
        if (angle == 0) {
            return bitmap
        }
        val mtx = Matrix()
        mtx.postRotate(angle.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, mtx, true)
    }

    /**
     * Chooses by the ordinal of the MediaCategory constant, not by its name, so reordering or
     * inserting constants in that enum changes which icon each category gets; any ordinal above 13
     * gets the generic icon.
     */
    @JvmStatic
    fun getFileTypeIcon(type: MediaCategory): Int {
        return when (type.ordinal) {
            0 -> R.drawable.icon_50_file_image
            1 -> R.drawable.icon_50_file_music
            2 -> R.drawable.icon_50_file_video
            3 -> R.drawable.icon_50_file_record
            4 -> R.drawable.icon_50_file_zip
            5, 6, 9, 11 -> R.drawable.icon_50_file_document
            7, 12 -> R.drawable.icon_50_file_presentation
            8, 13 -> R.drawable.icon_50_file_spreadsheet
            10 -> R.drawable.icon_50_file_pdf
            else -> R.drawable.icon_50_file_etc
        }
    }

    /**
     * Groups ordinals exactly as getFileTypeIcon does (5, 6, 9 and 11 share a value, 7 and 12
     * share one, 8 and 13 share one), so a change to one mapping usually needs the same change
     * here.
     */
    @JvmStatic
    fun getFileTypeColor(type: MediaCategory): Int {
        return when (type.ordinal) {
            0 -> R.color.orange
            1 -> R.color.file_type_3
            2 -> R.color.file_type_2
            3 -> R.color.file_type_6
            4 -> R.color.gray_15
            5, 6, 9, 11 -> R.color.file_type_1
            7, 12 -> R.color.file_type_5
            8, 13 -> R.color.file_type_7
            10 -> R.color.file_type_4
            else -> R.color.file_type_8
        }
    }

    /**
     * The nested inequality tests work as a lookup: 1 gives pictures, 2 audio, 3 documents, and
     * any other value, including 0 and negatives, gives the default folder icon.
     */
    @JvmStatic
    fun getFolderIcon(type: Int): Int {
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    return R.drawable.icon_40_folder_default
                }
                return R.drawable.icon_40_folder_documents
            }
            return R.drawable.icon_40_folder_audio
        }
        return R.drawable.icon_40_folder_pictures
    }

    /**
     * Reads at most ten rows from debug_log_table, highest count first, and turns each row into a
     * DebugLogRecord. Any exception is logged and the rows read up to that point are still
     * returned, so callers receive an empty or partial list and never an error.
     */
    @JvmStatic
    fun getDebugLogs(): java.util.ArrayList<DebugLogRecord> {
        val debugLogs = java.util.ArrayList<DebugLogRecord>()
        var cursor: Cursor? = null
        try {
            val db = DebugLogDatabaseHelper.getInstance().getDatabase(false)
            if (db != null) {
                // The arguments are table, columns, selection, selection args, group by, having,
                // order by and limit; null columns means every column.
                cursor = db.query(
                    "debug_log_table",
                    null, null, null,
                    null, null,
                    "count DESC",
                    "10"
                )
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        debugLogs.add(
                            DebugLogRecord(
                                cursor
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error(
                    "TDebugLogDAO",
                    "getDebugLogs failed ",
                    e
                )
            }
        } finally {
            // Closing in finally frees the cursor whether the loop finished normally or a record
            // constructor threw.
            if (cursor != null) {
                cursor!!.close()
            }
        }

        return debugLogs
    }

    /**
     * The flags are tested in the order sharedYn, sharingYn, clubSharedYn. A shared item with
     * permission 2 gets the read badge and any other permission gets the edit badge. When no flag
     * is set the method returns 0, an id that no resource uses.
     */
    @JvmStatic
    fun getBadgeIcon(data: FileData): Int {
        if (data.sharedYn) {
            if (data.sharePermission == 2) {
                return R.drawable.icon_20_badge_read_selector
            }
            return R.drawable.icon_20_badge_edit_selector
        } else if (data.sharingYn) {
            return R.drawable.icon_20_badge_share
        } else if (data.clubSharedYn) {
            return R.drawable.icon_20_badge_clubshare
        }

        return 0
    }

    /**
     * Opens the EXIF of the file at newPath, copies a fixed list of capture and size tags that the
     * old file has, and writes them with saveAttributes. It returns true only after the save
     * completes; a target whose EXIF cannot be opened, or any Throwable, including an I/O error
     * while saving, gives false.
     */
    @JvmStatic
    fun copyExifAttributes(
        oldExif: ExifInterface,
        newPath: String
    ): Boolean {
        try {
            val newExif: ExifInterface? = createExifInterface(newPath)
            if (newExif != null) {

                // Each tag is guarded by a null test, so a tag the old file lacks is never written
                // and the new file keeps whatever value it already had for it.
                if (oldExif.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
                    newExif.setAttribute(ExifInterface.TAG_F_NUMBER, oldExif.getAttribute(ExifInterface.TAG_F_NUMBER))
                }
                if (oldExif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                    newExif.setAttribute(ExifInterface.TAG_DATETIME, oldExif.getAttribute(ExifInterface.TAG_DATETIME))
                }
                if (oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
                    newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME))
                }
                if (oldExif.getAttribute(ExifInterface.TAG_FLASH) != null) {
                    newExif.setAttribute(ExifInterface.TAG_FLASH, oldExif.getAttribute(ExifInterface.TAG_FLASH))
                }
                if (oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
                    newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH))
                }
                if (oldExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) != null) {
                    newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, oldExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH))
                }
                if (oldExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) != null) {
                    newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, oldExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH))
                }

                if (oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
                    newExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS))
                }
                if (oldExif.getAttribute(ExifInterface.TAG_MAKE) != null) {
                    newExif.setAttribute(ExifInterface.TAG_MAKE, oldExif.getAttribute(ExifInterface.TAG_MAKE))
                }
                if (oldExif.getAttribute(ExifInterface.TAG_MODEL) != null) {
                    newExif.setAttribute(ExifInterface.TAG_MODEL, oldExif.getAttribute(ExifInterface.TAG_MODEL))
                }
                if (oldExif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
                    newExif.setAttribute(ExifInterface.TAG_ORIENTATION, oldExif.getAttribute(ExifInterface.TAG_ORIENTATION))
                }
                // note: not copying location related metadata
                newExif.saveAttributes()
                return true
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("ExifInterfaceHelper", "error copying exif data", e)
            }
        }

        return false
    }

    /**
     * Returns true when the SSO store holds a migration parameter id, or when it holds a stored
     * token set with both a login id and an access token.
     */
    @JvmStatic
    fun isMigratedToUnified(context: Context): Boolean {
        val sso = SSOInterface.getDBHandler(context)

        val migratedParamID = sso.getMigratedParamId()

        var migratedID: String? = null
        var migratedAT: String? = null
        val prevAccessToken = SSOInterface.getDBHandler(context).getAccessTokenSet()
        if (prevAccessToken != null) {
            migratedID = prevAccessToken.loginId
            migratedAT = prevAccessToken.accessToken
        }

        // Because && binds tighter than ||, a parameter id by itself is enough, but a login id
        // needs a token as well: id "a" with an empty token and no parameter id gives false.
        val isMigratingUnified = hasText(migratedParamID) || hasText(migratedID) && hasText(migratedAT)

        SsoLog.getTag()
        SsoLog.log(SsoLog.Level.DEBUG, "_SSOLib_", "isMigratedUnified:" + isMigratingUnified)

        return isMigratingUnified
    }

    /**
     * Clears both sources that isMigratedToUnified reads, the stored access tokens first and then
     * the migration parameter.
     */
    @JvmStatic
    fun clearSsoData(context: Context) {
        SSOInterface.getDBHandler(context).clearAccessTokens()
        SSOInterface.getDBHandler(context).clearMigrationParam()
    }

    /**
     * True for any string that is not null and not empty; whitespace-only text such as " " counts
     * as text.
     */
    @JvmStatic
    fun hasText(text: String?): Boolean {
        return !TextUtils.isEmpty(text)
    }

    /**
     * Builds the coroutine for block with receiver, wraps it with the interceptor from the
     * completion's context, and resumes it with Unit so it runs up to its first suspension. If
     * building or starting it throws, the exception goes to completion instead of escaping to the
     * caller.
     */
    @JvmStatic
    fun <R, T> startCoroutine(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>
    ) {
        try {
            intercepted(
                createCoroutineUnintercepted(block, receiver, completion)
            ).resume(Unit)
        } catch (e: Throwable) {
            // createFailure returns the failure box typed as Any; wrapping it in Result gives a
            // failed Result holding e, which resumeWith delivers to completion as an exception.
            completion.resumeWith(Result(createFailure(e)))
        }
    }

    /**
     * When block is a compiler-generated suspend lambda, it builds its own continuation through
     * create. Any other function is wrapped in a one-shot state machine: label 0 checks the
     * incoming result and invokes block with the wrapper as its continuation, label 1 receives the
     * final result of block after a suspension, and any further resume fails. An empty context
     * gets the restricted variant, which cannot carry an interceptor.
     */
    @JvmStatic
    fun <R, T> createCoroutineUnintercepted(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>
    ): Continuation<Unit> {
        if (block is BaseContinuationImpl) {
            return block.create(receiver, completion)
        }
        val context = completion.context
        return if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
                private var label = 0

                /**
                 * Example: if block suspends once, invoke returns COROUTINE_SUSPENDED while at
                 * label 0; when block later resumes the wrapper, label 1 returns that value, and
                 * BaseContinuationImpl hands it to completion.
                 */
                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            // This throws if the first resume carried a failure, so block never
                            // runs after an exceptional start.
                            result.getOrThrow()
                            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        } else {
            // With a non-empty context the wrapper keeps that context, so intercepted can find a
            // ContinuationInterceptor in it.
            object : ContinuationImpl(completion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        }
    }

    /**
     * Only ContinuationImpl instances can be intercepted; any other continuation, such as the
     * restricted one built for an empty context, is returned unchanged. ContinuationImpl stores
     * its intercepted wrapper, so repeated calls return the same object.
     */
    @JvmStatic
    fun <T> intercepted(continuation: Continuation<T>): Continuation<T> {
        val impl = continuation as? ContinuationImpl ?: return continuation
        return impl.intercepted() as Continuation<T>
    }

    /**
     * Returns the internal failure box that a Result stores as its value; Result.isFailure tests
     * for exactly this type.
     */
    @JvmStatic
    fun createFailure(exception: Throwable): Any {
        return Result.Failure(exception)
    }

    /**
     * Rethrows the wrapped exception when value is a failure box; any other value, including null,
     * passes without effect.
     */
    @JvmStatic
    fun throwOnFailure(value: Any?) {
        if (value is Result.Failure) {
            throw value.exception
        }
    }

    // Converts a result into a coroutine state object.
    @JvmStatic
    fun <T> toState(result: Result<T>): Any? {
        // A success becomes its raw value, which throwOnFailure checks again; a failure becomes
        // CompletedExceptionally, so job state can tell it apart from a normal result that happens
        // to be a Throwable. The !! cannot fail, because a Result that is not a success holds an
        // exception.
        if (result.isSuccess) {
            throwOnFailure(result.value)
            return result.value
        }
        val exception = result.exceptionOrNull()!!
        return CompletedExceptionally(exception)
    }

    /**
     * Adds each element of context onto current with +, so for a key present in both, the element
     * from context wins; an empty context returns current as it is without folding. Example:
     * current holding a dispatcher and name A, plus context holding name B, gives that dispatcher
     * with name B.
     */
    @JvmStatic
    fun plusContext(current: CoroutineContext, context: CoroutineContext): CoroutineContext {
        return if (context !== EmptyCoroutineContext) {
            context.fold(current) { acc, element -> acc + element }
        } else current
    }

    /**
     * The CoroutineExceptionHandler in the context gets the first chance. If there is none, or the
     * handler itself throws, the exception goes to the library's global handling; handlerException
     * combines a handler's own error with the original so that neither is lost.
     */
    @JvmStatic
    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
        try {
            val handler = context[CoroutineExceptionHandler]
            if (handler != null) {
                handler.handleException(context, exception)
                return
            }
        } catch (t: Throwable) {
            handleCoroutineExceptionImpl(context, handlerException(exception, t))
            return
        }
        handleCoroutineExceptionImpl(context, exception)
    }

    /**
     * If the handler rethrew the same exception object, that object is passed on unchanged;
     * otherwise a new RuntimeException takes the handler's exception as its cause and carries the
     * original as a suppressed exception.
     */
    @JvmStatic
    fun handlerException(originalException: Throwable, thrownException: Throwable): Throwable {
        if (originalException === thrownException) {
            return originalException
        }
        val exception = RuntimeException("Exception while trying to handle coroutine exception", thrownException)
        addSuppressed(exception, originalException)
        return exception
    }

    /**
     * Delegates to the standard library's platform implementations object, which attaches
     * exception as suppressed on cause.
     */
    @JvmStatic
    fun addSuppressed(cause: Throwable, exception: Throwable) {
        IMPLEMENTATIONS.addSuppressed(cause, exception)
    }

    /**
     * Closes a resource after a use-style block and skips null. With no pending cause, an error
     * from close propagates; with a cause, an error from close is attached to it as suppressed, so
     * the caller still throws the original exception.
     */
    @JvmStatic
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable != null) {
            if (cause == null) {
                closeable.close()
            } else {
                try {
                    closeable.close()
                } catch (e: Throwable) {
                    addSuppressed(cause, e)
                }
            }
        }
    }

    /**
     * Passes straight to Job.invokeOnCompletion. With the defaults, handler runs when the job
     * completes, or at once on the calling thread if it already has; onCancelling set to true
     * fires it as soon as cancellation begins. Disposing the returned handle removes the handler.
     */
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    fun invokeOnCompletion(
        job: Job,
        onCancelling: Boolean = false,
        invokeImmediately: Boolean = true,
        handler: (Throwable?) -> Unit
    ): DisposableHandle {
        return job.invokeOnCompletion(onCancelling, invokeImmediately, handler)
    }

    /**
     * True when debug mode or stack-trace recovery is off, or for any CancellationException; these
     * are the first three conditions that make recoverStackTrace return the exception unchanged.
     */
    @JvmStatic
    fun <E : Throwable> recoveryDisabled(exception: E): Boolean {
        return !DEBUG || !RECOVER_STACK_TRACES || exception is CancellationException
    }

    // Rebuilds the stack trace of the exception with the frames of the suspended coroutine.
    @JvmStatic
    fun <E : Throwable> recoverStackTrace(exception: E, continuation: Continuation<*>): E {
        // Write position within the coroutine-frame part of the merged trace; only the final merge
        // loop uses it.
        var index = 0
        // Recovery also needs a continuation that exposes frames, because the added lines come
        // from following its callerFrame links.
        if (DEBUG && RECOVER_STACK_TRACES && exception !is CancellationException && continuation is CoroutineStackFrame) {
            var frame: CoroutineStackFrame? = continuation
            val cause = exception.cause
            val pair: Pair<Throwable, Array<StackTraceElement>>
            // A cause of the same class whose own trace already holds a boundary frame means this
            // exception was recovered once before; the copy is then made from that cause and its
            // existing trace is reused, so repeated recovery does not stack boundaries.
            if (cause != null && cause.javaClass == exception.javaClass) {
                val currentTrace = exception.stackTrace
                var hasArtificialFrame = false
                for (element in currentTrace) {
                    if (isArtificial(element)) {
                        hasArtificialFrame = true
                        break
                    }
                }
                pair = if (hasArtificialFrame) {
                    Pair(cause, currentTrace)
                } else {
                    Pair(exception, arrayOf())
                }
            } else {
                pair = Pair(exception, arrayOf())
            }
            val recoveredCause = pair.first
            val recoveredTrace = pair.second
            // tryCopyException builds a new exception of the same type with the original as cause,
            // or returns null when the type cannot be copied, in which case the original exception
            // is returned at the end.
            val newException = tryCopyException(recoveredCause)
            if (newException != null) {
                val stack = ArrayDeque<StackTraceElement>()
                // Collects the suspended frames from innermost to outermost: first the current
                // frame, then each callerFrame in turn, skipping frames that report no element.
                val element = frame!!.getStackTraceElement()
                if (element != null) {
                    stack.add(sanitize(element))
                }
                while (true) {
                    frame = frame!!.callerFrame
                    if (frame == null) {
                        break
                    }
                    val callerElement = frame.getStackTraceElement()
                    if (callerElement != null) {
                        stack.add(sanitize(callerElement))
                    }
                }
                // With no frame information there is nothing to add, so the original exception is
                // returned rather than an empty copy.
                if (stack.isEmpty()) {
                    return exception
                }
                // When an earlier recovery is reused, its frames after the old boundary are merged
                // in from the end backwards. Each one is pushed onto the front of stack, and if it
                // equals the current last element of stack, that last element is dropped first so
                // the frame is not listed twice.
                if (recoveredCause !== exception) {
                    var start = -1
                    for (i in recoveredTrace.indices) {
                        if (isArtificial(recoveredTrace[i])) {
                            start = i
                            break
                        }
                    }
                    // start moves to the element just after the old boundary, or to 0 when there
                    // is none, so the old boundary itself is not copied.
                    start++
                    var last = recoveredTrace.size - 1
                    if (last >= start) {
                        while (true) {
                            val traceElement = recoveredTrace[last]
                            val stackElement = stack.last
                            if (traceElement.lineNumber == stackElement.lineNumber
                                && traceElement.methodName == stackElement.methodName
                                && traceElement.fileName == stackElement.fileName
                                && traceElement.className == stackElement.className
                            ) {
                                stack.removeLast()
                            }
                            stack.addFirst(recoveredTrace[last])
                            if (last == start) {
                                break
                            }
                            last--
                        }
                    }
                }
                // The marker added here is the artificial element that isArtificial recognises; it
                // separates the frames where the exception was thrown from the recovered coroutine
                // frames.
                stack.addFirst(StackTraceElement("\b\b\b(" + "Coroutine boundary", "\b", "\b", -1))
                val causeTrace = recoveredCause.stackTrace
                var boundaryIndex = -1
                // The frames of the cause above its first BaseContinuationImpl entry are the code
                // that actually threw; they are kept at the top and the coroutine frames follow
                // them.
                for (i in causeTrace.indices) {
                    if ("kotlin.coroutines.jvm.internal.BaseContinuationImpl" == causeTrace[i].className) {
                        boundaryIndex = i
                        break
                    }
                }
                // Without a BaseContinuationImpl entry, the whole new trace is the marker followed
                // by the coroutine frames.
                if (boundaryIndex == -1) {
                    newException.stackTrace = stack.toTypedArray()
                } else {
                    // Example: with boundaryIndex 3 and a stack of 5 elements, the trace has 8
                    // entries: cause frames at 0 to 2, then the marker and the coroutine frames at
                    // 3 to 7.
                    val mergedTrace = arrayOfNulls<StackTraceElement>(stack.size + boundaryIndex)
                    for (i in 0 until boundaryIndex) {
                        mergedTrace[i] = causeTrace[i]
                    }
                    val iterator = stack.iterator()
                    while (iterator.hasNext()) {
                        mergedTrace[boundaryIndex + index] = iterator.next()
                        index++
                    }
                    newException.stackTrace = mergedTrace as Array<StackTraceElement>
                }
                return newException as E
            }
        }
        return exception
    }

    /**
     * Recognises the boundary marker that recoverStackTrace inserts, by the fixed prefix of its
     * class name.
     */
    @JvmStatic
    fun isArtificial(element: StackTraceElement): Boolean {
        val className = element.className
        return className.startsWith("\b\b\b")
    }

    /**
     * Rewrites slash-separated class names with dots, so a/b/C becomes a.b.C; an element whose
     * class name has no slash is returned unchanged.
     */
    @JvmStatic
    fun sanitize(element: StackTraceElement): StackTraceElement {
        val className = element.className
        if (className.indexOf('/') < 0) {
            return element
        }
        val sanitizedName = element.className.replace('/', '.')
        return StackTraceElement(sanitizedName, element.methodName, element.fileName, element.lineNumber)
    }

    /**
     * Picks a browser package that handles web VIEW intents and also offers the custom tabs
     * service. A single candidate is used directly. Among several, the default handler wins unless
     * some activity registers a filter with both data authorities and data paths; in that case, or
     * when the default is not a candidate, a fixed package name is chosen if it is present. The
     * result is stored in browserPackage.
     */
    @JvmStatic
    fun getCustomTabsPackage(ctx: Context): String? {
        val cached = browserPackage
        if (cached != null) {
            return cached
        }
        val pm = ctx.packageManager
        // Get default VIEW intent handler.
        val activityIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://")
        )
        var hasSpecializedHandler = false
        // With flags 0 this returns the user's default handler; when none is set it can be the
        // system chooser, whose package does not match any candidate.
        val defaultViewHandlerInfo = pm.resolveActivity(
            activityIntent, 0
        )
        var defaultViewHandlerPackageName: String? = null
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo
                .activityInfo.packageName
        }

        // Get all apps that can handle VIEW intents.
        val resolvedActivityList = pm
            .queryIntentActivities(activityIntent, 0)

        val packagesSupportingCustomTabs = ArrayList<String>()
        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            // A candidate is kept only when the same package also answers this service action.
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.setPackage(info.activityInfo.packageName)
            SsoLog.getTag()
            SsoLog.log(
                SsoLog.Level.DEBUG,
                "_SSOLib_",
                "info.activityInfo.packageName:" + info.activityInfo.packageName
            )

            if (pm.resolveService(serviceIntent, 0) != null) {
                SsoLog.log(SsoLog.Level.DEBUG, "_SSOLib_", "pm.resolveService(serviceIntent, 0) is not null")
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            } else {
                SsoLog.log(SsoLog.Level.DEBUG, "_SSOLib_", "pm.resolveService(serviceIntent, 0) is null.")
            }
        }

        // Now packagesSupportingCustomTabs contains all apps that can handle
        // both VIEW intents and service calls.
        if (packagesSupportingCustomTabs.isEmpty()) {
            browserPackage = null
        } else if (packagesSupportingCustomTabs.size == 1) {
            browserPackage = packagesSupportingCustomTabs[0]
        } else {
            if (!TextUtils.isEmpty(defaultViewHandlerPackageName)) {
                // Look for a handler that is specialized for particular hosts or paths.
                try {
                    // GET_RESOLVED_FILTER fills ResolveInfo.filter, so the data authorities and
                    // paths of each handler can be counted.
                    val handlers = ctx.packageManager.queryIntentActivities(activityIntent, PackageManager.GET_RESOLVED_FILTER)
                    if (handlers != null && handlers.size != 0) {
                        for (resolveInfo in handlers) {
                            val filter = resolveInfo.filter
                            // An activity counts as specialized only if its filter names at least
                            // one data authority and at least one data path; one such activity is
                            // enough to pass over the default handler.
                            if (filter == null || filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0
                                || resolveInfo.activityInfo == null
                            ) {
                                continue
                            }
                            hasSpecializedHandler = true
                            break
                        }
                    }
                } catch (e: RuntimeException) {
                    Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers")
                }
                if (!hasSpecializedHandler && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                    browserPackage = defaultViewHandlerPackageName
                    return browserPackage
                }
            }
            // Reached with several candidates when the default handler is missing, is not a
            // candidate, or was passed over; if the fixed package is not among the candidates,
            // browserPackage stays null.
            if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                browserPackage = "com.android.chrome"
            }
        }

        return browserPackage
    }

    /**
     * Queries which activities handle a VIEW of a fixed custom-scheme URI and returns true as soon
     * as one of their packages has versionCode 50000 or higher. A package that is gone by the time
     * getPackageInfo runs is logged and skipped, and having no handler gives false.
     */
    @JvmStatic
    fun isOneStoreSpecSupported(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("onestore://common/")
        val resolveInfo = CloudApplication.getInstance().packageManager
            .queryIntentActivities(intent, 0)
        for (info in resolveInfo) {
            val packageName = info.activityInfo.applicationInfo.packageName

            // Check if the handler has the required version or above.
            try {

                val packageInfo = (AppContext.instance as BaseCloudApplication).packageManager
                    .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                if (packageInfo != null) {
                    val versionCode = packageInfo.versionCode
                    if (versionCode >= 50000) {
                        return true
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("OneStoreUtils", "[isSupportOneStoreSpec]", e)
                }
            }

        }

        return false
    }

    /**
     * Tries the selector form of the gallery category first. If starting it throws, for instance
     * because no activity matches, it retries with a launcher intent carrying the same category,
     * and a failure of that second attempt is ignored.
     */
    @JvmStatic
    fun launchGalleryApp() {
        try {
            val intent = Intent.makeMainSelectorActivity(
                Intent.ACTION_MAIN,
                Intent.CATEGORY_APP_GALLERY
            )
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            CloudApplication.getInstance().startActivity(intent)
        } catch (ex: Exception) {
            val galleryIntent = Intent(Intent.ACTION_MAIN)
            galleryIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            galleryIntent.addCategory(Intent.CATEGORY_APP_GALLERY)
            galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                CloudApplication.getInstance().startActivity(galleryIntent)
            } catch (e: Exception) {
                // Do nothing!
            }

        }

    }

    /**
     * Follows the logger level: true whenever INFO messages would be logged.
     */
    @JvmStatic
    fun isDebugEnabled(): Boolean {
        return Logger.isLoggable(Log.INFO)
    }

    /**
     * Returns the same value as getScreenWidth, the full display width in pixels, with no margins
     * or column split applied.
     */
    @JvmStatic
    fun getFolderWidth(ctx: Context): Int {
        val display = ctx.resources.displayMetrics
        return display.widthPixels
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Display metrics describe the current configuration, so width and height swap when the device
     * rotates.
     */
    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * Returns false without touching telephony when the build flag says there is none. Otherwise
     * the first call reads the line-1 number and stores it in line1Number; a null reading is taken
     * again on the next call, while an empty string stays stored and keeps the result false.
     */
    @JvmStatic
    fun hasLine1Number(): Boolean {
        var hasLine1Number = false
        if (BuildConfigFlags.hasTelephony) {
            if (line1Number == null) {
                val telephonyManager = CloudApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                line1Number = telephonyManager.getLine1Number()
            }
            hasLine1Number = !TextUtils.isEmpty(line1Number)
        }
        return hasLine1Number
    }

    /**
     * Returns a new list of the items whose isSelectable is true, in their original order; the
     * input is not changed, and an empty input gives a new empty list.
     */
    @JvmStatic
    fun <T : MediaData> filterSelectable(mediaDatas: ArrayList<T>): ArrayList<T> {
        val selectedDatas = java.util.ArrayList<T>()
        if (mediaDatas.isEmpty()) {
            return selectedDatas
        }
        for (data in mediaDatas) {
            if (data.isSelectable()) {
                selectedDatas.add(data)
            }
        }

        return selectedDatas
    }

    /**
     * Same pattern as filterSelectable, keeping the items whose isMedia is true.
     */
    @JvmStatic
    fun <T : MediaData> filterMedia(mediaDatas: List<T>): List<T> {
        val selectedDatas = java.util.ArrayList<T>()
        if (mediaDatas.isEmpty()) {
            return selectedDatas
        }
        for (data in mediaDatas) {
            if (data.isMedia()) {
                selectedDatas.add(data)
            }
        }

        return selectedDatas
    }

    /**
     * Same pattern, keeping the items whose isFolder is true.
     */
    @JvmStatic
    fun <T : MediaData> filterFolders(mediaDatas: List<T>): ArrayList<T> {
        val selectedDatas = java.util.ArrayList<T>()
        if (mediaDatas.isEmpty()) {
            return selectedDatas
        }
        for (data in mediaDatas) {
            if (data.isFolder()) {
                selectedDatas.add(data)
            }
        }

        return selectedDatas
    }

    /**
     * True as soon as any item reports a copy count above 1; counts 1, 1, 3 give true, and an
     * empty list gives false.
     */
    @JvmStatic
    fun hasMultipleCopies(mediaDatas: List<MediaData>): Boolean {
        if (mediaDatas.isEmpty()) {
            return false
        }
        for (data in mediaDatas) {
            if (data.getCopyCount() > 1) {
                return true
            }
        }

        return false
    }

    /**
     * An empty input calls back at once with an empty list. When any item has copies, only the
     * items with a count above 1 and a non-null group key go to MediaLoadTask, together with the
     * full input and the output list, and the callback is left to that task. Otherwise the input
     * is copied into the output and the callback runs on the calling thread before this method
     * returns.
     */
    @JvmStatic
    fun fetchMediaData(dao: MediaDao, sentMediaDatas: List<MediaData>, threadName: String, callback: MediaCallback<MediaData>) {
        val mediaDatas = ArrayList<MediaData>()
        if (CollectionUtil.isEmpty(sentMediaDatas)) {
            callback.onMediaLoaded(mediaDatas)
            return
        }
        if (hasMultipleCopies(sentMediaDatas)) {
            val multipleMediaDatas = java.util.ArrayList<MediaData>()
            for (data in sentMediaDatas) {
                if (data.getCopyCount() > 1 && data.getCopyGroupKey() != null) {
                    multipleMediaDatas.add(data)
                }
            }

            val task = MediaLoadTask(dao, multipleMediaDatas, threadName, sentMediaDatas, mediaDatas, callback)
            task.execute()
            return
        }
        mediaDatas.addAll(sentMediaDatas)
        callback.onMediaLoaded(mediaDatas)
    }

    /**
     * A null input gives an empty list; only selectable items contribute their FileData, in input
     * order.
     */
    @JvmStatic
    fun <T : MediaData> toFileData(mediaDatas: ArrayList<T>?): java.util.ArrayList<FileData> {
        val selectedFileDatas = java.util.ArrayList<FileData>()
        if (mediaDatas == null) {
            return selectedFileDatas
        }
        for (data in mediaDatas) {
            if (data.isSelectable()) {
                selectedFileDatas.add(data.getFileData())
            }
        }

        return selectedFileDatas
    }

    /**
     * Builds one MediaData per FileData through buildMediaData, keeping the order; a null input
     * gives an empty list.
     */
    @JvmStatic
    fun toMediaData(fileDatas: List<FileData>?): ArrayList<MediaData> {
        val mediaDatas = ArrayList<MediaData>()
        if (fileDatas == null) {
            return mediaDatas
        }
        for (i in fileDatas!!.indices) {
            val data = fileDatas!![i]
            mediaDatas.add(data.buildMediaData())
        }

        return mediaDatas
    }

    /**
     * Compares with MediaData's equals; a null on either side gives false, so two nulls do not
     * count as the same media.
     */
    @JvmStatic
    fun sameMedia(data: MediaData?, other: MediaData?): Boolean {
        if (data != null && other != null) {
            return data == other
        }
        return false
    }

    // Removes the cloud part of the entry with the given unique id.
    @JvmStatic
    fun removeCachedEntry(dao: MediaDao, uniqueId: Long): Boolean {
        // Only the first row that the cloud selection returns for uniqueId is used; when there is
        // none, the method returns false.
        val entries = dao.queryEntries(dao.getReadableDb(), MediaDao.SELECTION_CLOUD, uniqueId)
        val isEmpty = CollectionUtil.isEmpty(entries)
        var result = false
        val entry: SyncedMediaItem? = if (isEmpty) null else entries[0]
        if (entry != null) {
            // An entry with both a server and a local file has its cloud info cleared and, if that
            // touched a row, a copy of the entry is inserted again, both in one transaction; true
            // is returned in this case even if no row was cleared. A server-only entry is deleted
            // outright, and true depends on that delete touching a row; an entry with no server
            // file returns false.
            if (entry.hasServerFile() && entry.hasLocalFile()) {
                val database = dao.getWritableDb()
                database.beginTransaction()
                try {
                    if (dao.clearCloudInfo(database, uniqueId) > 0) {
                        dao.insertEntry(database, SyncedMediaItem(entry))
                    }
                    database.setTransactionSuccessful()
                } finally {
                    // DbUtils.endTransaction runs in finally, so the transaction ends even when a
                    // write throws; if setTransactionSuccessful was not reached, both writes are
                    // rolled back.
                    DbUtils.endTransaction(database)
                }
            } else if (!entry.hasServerFile() || dao.deleteEntry(dao.getWritableDb(), entry.uniqueId) <= 0) {
                return result
            }
            result = true
        }
        return result
    }

    // Removes the local part of the entry with the given unique id and deletes its file.
    @Throws(InterruptedException::class)
    @JvmStatic
    fun deleteFileByUniqueId(dao: MediaDao, uniqueId: Long): Boolean {
        // Ids of 0 or below are rejected at once, before any query.
        if (uniqueId <= 0L) {
            return false
        }
        // Only the first row from the local selection is used; with no row the method returns
        // false.
        val entries = dao.queryEntries(dao.getReadableDb(), MediaDao.SELECTION_LOCAL, uniqueId)
        val isEmpty = CollectionUtil.isEmpty(entries)
        var file: File? = null
        val entry: SyncedMediaItem? = if (isEmpty) null else entries[0]
        if (entry != null) {
            var deleted = true
            // Nothing in the database or on disk is changed when the local file is not in a
            // writable location.
            if (Utilities.isWritableLocation(entry.getLocalFile())) {
                // An item present on both sides keeps its server record: rows matching both the
                // cloud selection and this unique_id receive the values from
                // SyncedMediaItem.createLocalContentValues, and a copy of the entry is reinserted
                // when any row changed. When no row changed, deleted becomes false and the file is
                // kept.
                if (entry.hasServerFile() && entry.hasLocalFile()) {
                    file = entry.getLocalFile()
                    val database = dao.getWritableDb()
                    database.beginTransaction()
                    try {
                        // Locale.US makes %d produce ASCII digits whatever the device locale; id
                        // 42 gives "unique_id = 42", which combineSelection wraps as " ( cloud
                        // selection ) AND ( unique_id = 42 ) ".
                        val where = String.format(Locale.US, "%s = %d", "unique_id", uniqueId)
                        if (dao.update(database, combineSelection(MediaDao.SELECTION_CLOUD, where), null, SyncedMediaItem.createLocalContentValues()) > 0) {
                            dao.reinsertEntry(database, SyncedMediaItem(entry))
                        } else {
                            deleted = false
                        }
                        database.setTransactionSuccessful()
                    } finally {
                        DbUtils.endTransaction(database)
                    }
                } else if (!entry.hasServerFile() && entry.hasLocalFile()) {
                    file = entry.getLocalFile()
                    if (dao.deleteEntry(dao.getWritableDb(), entry.uniqueId) <= 0) {
                        deleted = false
                    }
                } else {
                    deleted = false
                }
            } else {
                deleted = false
            }
            // The database change is committed before the file is removed, and the result then
            // depends only on deleteFile.
            if (deleted && file != null) {
                return deleteFile(file)
            }
        }
        return false
    }

    /**
     * Orders null before any value; identical references, including two nulls, compare as 0, and
     * otherwise compareTo decides. (null, 5) gives -1 and (5, null) gives 1.
     */
    @JvmStatic
    fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
        return when {
            a === b -> 0
            a == null -> -1
            b == null -> 1
            else -> (a as Comparable<Any>).compareTo(b)
        }
    }

    /**
     * Catches only SQLiteException. After logging, handleSqliteException rethrows it unless it is
     * the cannot-open-database case, which shows a toast and makes this method return null.
     */
    @JvmStatic
    fun safeInsert(context: Context, resolver: ContentResolver, uri: Uri, values: ContentValues?): Uri? {
        try {
            return resolver.insert(uri, values)
        } catch (e: SQLiteException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("SqliteWrapper", "Catch a SQLiteException when insert: ", e)
            }
            handleSqliteException(e)
        }

        return null
    }

    /**
     * Same handling as safeInsert; in the cannot-open case the method returns null instead of a
     * cursor.
     */
    @JvmStatic
    fun safeQuery(context: Context, resolver: ContentResolver, uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder)
        } catch (e: SQLiteException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("SqliteWrapper", "Catch a SQLiteException when query: ", e)
            }
            handleSqliteException(e)
        }

        return null
    }

    /**
     * Same handling as safeInsert; the cannot-open case returns -1, a value no real row count
     * takes.
     */
    @JvmStatic
    fun safeUpdate(context: Context, resolver: ContentResolver, uri: Uri, values: ContentValues?, where: String?, selectionArgs: Array<String>?): Int {
        try {
            return resolver.update(uri, values, where, selectionArgs)
        } catch (e: SQLiteException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("SqliteWrapper", "Catch a SQLiteException when update: ", e)
            }
            handleSqliteException(e)
        }

        return -1
    }

    /**
     * Compares the message exactly, so any other SQLite error, or the same text with anything
     * added, is rethrown to the caller; only the exact message shows the short out-of-memory
     * toast.
     */
    @JvmStatic
    fun handleSqliteException(e: SQLiteException) {
        if ("unable to open database file" != e.message) {
            throw e
        }
        CloudToast.showResource(R.string.error_out_of_memory_desc_and, Toast.LENGTH_SHORT)
    }

    /**
     * Requires the activity's application to implement HasActivityInjector; otherwise it throws a
     * RuntimeException naming both classes, and it throws a NullPointerException if the injector
     * returned is null. The injector then fills the activity's members, so this must run before
     * any injected field is read.
     */
    @JvmStatic
    fun injectActivity(activity: Activity) {
        checkNotNull(activity, "activity")
        val application = activity.application
        if (application !is HasActivityInjector) {
            throw RuntimeException(
                String.format(
                    "%s does not implement %s",
                    application.javaClass.canonicalName, HasActivityInjector::class.java.canonicalName
                )
            )
        }
        val activityInjector = (application as HasActivityInjector)
            .activityInjector()
        checkNotNullWithMessage(
            activityInjector,
            "%s.activityInjector() returned null",
            application.javaClass
        )

        activityInjector.inject(activity)
    }

    /**
     * Looks for an injector on the nearest parent fragment that implements
     * HasSupportFragmentInjector, then on the hosting activity, then on its application, and
     * throws IllegalArgumentException if none provides one. The fragment itself is never checked,
     * because the walk starts at its parent. When no parent matches, the fragment must be
     * attached, since its activity is dereferenced with !!.
     */
    @JvmStatic
    fun injectAndroidFragment(fragment: Fragment) {
        checkNotNull(fragment, "fragment")
        var hasSupportFragmentInjector: HasSupportFragmentInjector? = null
        var parentFragment: Fragment? = fragment
        // Walks up one parent at a time and stops at the first match, so an inner parent's
        // injector takes precedence over outer ones.
        while (true) {
            parentFragment = parentFragment!!.parentFragment
            if (parentFragment == null) {
                break
            }
            if (parentFragment is HasSupportFragmentInjector) {
                hasSupportFragmentInjector = parentFragment
                break
            }
        }
        if (hasSupportFragmentInjector == null) {
            val activity = fragment.activity
            if (activity is HasSupportFragmentInjector) {
                hasSupportFragmentInjector = activity
            } else {
                val application = activity!!.application
                if (application is HasSupportFragmentInjector) {
                    hasSupportFragmentInjector = application
                } else {
                    throw IllegalArgumentException(
                        String.format(
                            "No injector was found for %s",
                            fragment.javaClass.canonicalName
                        )
                    )
                }
            }
        }

        // Whether this debug line appears depends on the system log level for this tag, not on
        // Logger.
        if (Log.isLoggable("dagger.android.support", Log.DEBUG)) {
            Log.d(
                "dagger.android.support",
                String.format(
                    "An injector for %s was found in %s",
                    fragment.javaClass.canonicalName,
                    hasSupportFragmentInjector!!.javaClass
                        .canonicalName
                )
            )
        }

        // A null injector raises a NullPointerException whose message names the class that
        // returned it.
        val fragmentInjector = hasSupportFragmentInjector!!.supportFragmentInjector()
        checkNotNullWithMessage(
            fragmentInjector,
            "%s.supportFragmentInjector() returned null",
            hasSupportFragmentInjector.javaClass
        )

        fragmentInjector.inject(fragment)
    }

    /**
     * Same search order as injectAndroidFragment for platform fragments, testing
     * HasFragmentInjector at each level: parent fragments, then activity, then application.
     */
    @JvmStatic
    fun injectFrameworkFragment(fragment: android.app.Fragment) {
        checkNotNull(fragment, "fragment")
        var hasFragmentInjector: HasFragmentInjector? = null
        var parentFragment: android.app.Fragment? = fragment
        while (true) {
            parentFragment = parentFragment!!.parentFragment
            if (parentFragment == null) {
                break
            }
            if (parentFragment is HasFragmentInjector) {
                hasFragmentInjector = parentFragment
                break
            }
        }
        if (hasFragmentInjector == null) {
            val activity = fragment.activity
            if (activity is HasFragmentInjector) {
                hasFragmentInjector = activity
            } else {
                val application = activity!!.application
                if (application is HasFragmentInjector) {
                    hasFragmentInjector = application
                } else {
                    throw IllegalArgumentException(
                        String.format(
                            "No injector was found for %s",
                            fragment.javaClass.canonicalName
                        )
                    )
                }
            }
        }

        if (Log.isLoggable("dagger.android", Log.DEBUG)) {
            Log.d(
                "dagger.android",
                String.format(
                    "An injector for %s was found in %s",
                    fragment.javaClass.canonicalName,
                    hasFragmentInjector!!.javaClass
                        .canonicalName
                )
            )
        }

        val fragmentInjector = hasFragmentInjector!!.fragmentInjector()
        checkNotNullWithMessage(
            fragmentInjector,
            "%s.fragmentInjector() returned null",
            hasFragmentInjector.javaClass
        )

        fragmentInjector.inject(fragment)
    }

    /**
     * Builds a dispatching injector from two factory maps, one keyed by class and one keyed by
     * class-name string; the unchecked casts only remove the T bound, which the factory method
     * does not declare.
     */
    @JvmStatic
    fun <T> newDispatchingAndroidInjector(
        injectorFactoriesWithClassKeys: Map<Class<out T>, Provider<AndroidInjector.Factory<out T>>>,
        injectorFactoriesWithStringKeys: Map<String, Provider<AndroidInjector.Factory<out T>>>
    ): DispatchingAndroidInjector<T> {
        return DispatchingAndroidInjector_Factory.newInstance<T>(
            injectorFactoriesWithClassKeys as Map<Class<*>, Provider<AndroidInjector.Factory<*>>>,
            injectorFactoriesWithStringKeys as Map<String, Provider<AndroidInjector.Factory<*>>>
        )
    }

    /**
     * Formats the current thread's name, id, priority and group name, for example
     * "main:(tid)1:(priority)5:(group)main"; the default locale controls how the digits are
     * written. Any exception is turned into a message string instead of being thrown.
     */
    @JvmStatic
    val threadSignature: String
        get() {
            try {
                val t = Thread.currentThread()
                val id = t.id
                val name = t.name
                val p = t.priority
                val gname = t.threadGroup!!.name
                return String.format(Locale.getDefault(), "%s:(tid)%d:(priority)%d:(group)%s",
                        name,
                        id,
                        p.toLong(),
                        gname)
            } catch (e: Exception) {
                return "getThreadSignature exception : " + e.toString()
            }

        }

    /**
     * Writes Int and Long items bare and every other item between single quotes, separated by
     * columnSplitter; [1, "a", 2L] with "," gives 1,'a',2. An empty or null list gives an empty
     * string.
     */
    @JvmStatic
    fun <T> joinSqlValues(list: List<T>, columnSplitter: String): String {
        if (CollectionUtils.isEmpty(list)) {
            return ""
        }

        val builder = StringBuilder()
        for (item in list) {
            if (builder.isNotEmpty()) {
                builder.append(columnSplitter)
            }

            if (item !is Int && item !is Long) {
                builder.append("'").append(item).append("'")
                continue
            }
            builder.append(item)
        }

        return builder.toString()
    }

    /**
     * Empty or null parts drop out: when one part is empty the other is returned as it is, and
     * when both are present they are put in parentheses and joined by AND, so ("a=1", "b=2") gives
     * " ( a=1 ) AND ( b=2 ) ".
     */
    @JvmStatic
    fun combineSelection(first: String?, second: String?): String? {
        if (TextUtils.isEmpty(first)) {
            return second
        }
        return if (TextUtils.isEmpty(second)) {
            first
        } else " ( " + first + " ) AND ( " + second + " ) "
    }

    /**
     * Maps any angle into 0 to 360: positive angles are taken mod 360 (450 gives 90), and negative
     * ones count back from 360 (-90 and -450 both give 270); 360 itself comes only from negative
     * multiples of 360.
     */
    @JvmStatic
    fun normalizeAngle(angle: Int): Int {
        return if (angle < 0) 360 - -angle % 360 else angle % 360
    }

    /**
     * Difference of a and b taken mod m, in 0 to m - 1 for positive m; a = 1, b = 350, m = 360
     * gives positiveModulo(-349, 360) = 11.
     */
    @JvmStatic
    fun modDifference(a: Int, b: Int, m: Int): Int {
        return positiveModulo(positiveModulo(a, m) - positiveModulo(b, m), m)
    }

    /**
     * Kotlin's % keeps the sign of the dividend, so a negative remainder is shifted up by b: -7
     * and 5 give -2, then 3. A b of 0 throws ArithmeticException.
     */
    @JvmStatic
    fun positiveModulo(a: Int, b: Int): Int {
        var result = a % b
        if (result < 0) {
            result += b
        }
        return result
    }

    /**
     * Must run on a thread with a current GL context. It compiles code as a shader of the given
     * type and returns its handle; when compilation fails it logs the info log and returns 0, the
     * value GL uses for no shader.
     */
    @JvmStatic
    fun loadShader(code: String, type: Int): Int {
        val compileStatus = IntArray(1)
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, code)
        GLES20.glCompileShader(shader)

        // Get the compilation status.
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)

        // If the compilation failed, log it and return 0.
        if (compileStatus[0] == 0) {
            Log.d("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shader))
            return 0
        }

        return shader
    }

    /**
     * Any exception from MediaFormat, such as a missing key, is logged at INFO and gives null.
     */
    @JvmStatic
    fun getStringSafe(format: MediaFormat, id: String): String? {
        var result: String? = null
        try {
            result = format.getString(id)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("MediaFormatStrategy", "Failed to get " + id + " (" + e.message)
            }
        }

        return result
    }

    /**
     * A missing or unreadable key gives -1, so callers cannot tell it apart from a stored value of
     * -1.
     */
    @JvmStatic
    fun getIntegerSafe(format: MediaFormat, id: String): Int {
        var result: Int
        try {
            result = format.getInteger(id)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("MediaFormatStrategy", "Failed to get " + id + " (" + e.message + ")")
            }
            result = -1
        }

        return result
    }

    /**
     * Picks a bitrate in bits per second from the pixel count, each bound inclusive: up to 172800
     * gives 1_000_000, up to 307200 gives 2_500_000, up to 921600 gives 5_000_000, up to 2073600
     * gives 8_000_000, up to 3686400 gives 16_000_000, and anything larger 40_000_000. For
     * example, 1280 × 720 = 921600 gives 5_000_000.
     */
    @JvmStatic
    fun getVideoBitrate(width: Int, height: Int): Int {
        val size = width * height
        if (172800 >= size) {
            return 1_000_000
        } else if (307200 >= size) {
            return 2_500_000
        } else if (921600 >= size) {
            return 5_000_000
        } else if (2073600 >= size) {
            return 8_000_000
        } else if (3686400 >= size) {
            return 16_000_000
        } else {
            return 40_000_000
        }
    }

    /**
     * A null file counts as deleted, and a file outside a writable location is left alone and
     * gives false. A file that is missing or was deleted has its media store row looked up by
     * path; an image, video or audio row is removed through the matching content URI, while other
     * types and lookup errors leave the row in place and still return true.
     */
    @JvmStatic
    fun deleteFile(file: File?): Boolean {
        var result = true
        if (file == null) {
            return true
        }
        if (Utilities.isWritableLocation(file)) {
            // A missing file is not an error: when exists() is false, delete() is skipped and the
            // media store cleanup still runs.
            if (file.exists() && !file.delete()) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("DeleteHelper", "Failed to delete file: " + file)
                }
                result = false
            } else {
                // Refresh the Android media store
                val path = Uri.fromFile(file).path
                val columns = arrayOf("_id", "media_type")
                var c: Cursor? = null
                try {
                    c = CloudApplication.getInstance().contentResolver.query(
                        MediaStore.Files.getContentUri("external"),
                        columns, "_data=?", arrayOf(path), null)
                    if (c != null && c.moveToFirst()) {
                        // Clear up the reference to the file in the Android media store
                        val id = c.getLong(0)
                        val mediaType = c.getInt(1)
                        val uri: Uri
                        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        } else {
                            // Returning inside try still runs finally, so the cursor is closed on
                            // this path as well.
                            return true
                        }
                        (AppContext.instance as BaseCloudApplication).contentResolver.delete(
                            ContentUris.withAppendedId(uri, id), null, null)
                    }
                } catch (e: Exception) {
                } finally {
                    CommonUtils.closeQuietly(c)
                }
            }
        } else {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("DeleteHelper", "Can't delete file: $file")
            }
            result = false
        }

        return result
    }

    /**
     * Returns the value of char in radix, or -1 when it is not a digit in that radix; 'f' in radix
     * 16 gives 15, and '9' in radix 8 gives -1.
     */
    @JvmStatic
    fun digitOf(char: Char, radix: Int): Int {
        return Character.digit(char.toInt(), radix)
    }

    /**
     * Accepts 2 to 36 inclusive, the range Character.digit supports, and returns the radix so it
     * can be used inline.
     */
    @JvmStatic
    fun checkRadix(radix: Int): Int {
        if (2 > radix || 36 < radix) {
            throw IllegalArgumentException("radix " + radix + " was not in valid range " + IntRange(2, 36))
        }
        return radix
    }

    /**
     * Returns the encoded path of the URL followed by its encoded query, if any.
     */
    @JvmStatic
    fun encodeBase64UrlFromUri(uri: HttpUrl): String {
        val path = uri.encodedPath()
        // encodedQuery is null when the URL has no '?', but empty when it ends in '?', in which
        // case a bare '?' is still appended.
        val query = uri.encodedQuery()
        val requestPath: String
        if (query != null) {
            requestPath = path + "?" + query
        } else {
            requestPath = path
        }

        return requestPath
    }

    /**
     * Encodes the byte array into a URL-safe Base64 string without padding.
     */
    @JvmStatic
    fun encodeBase64Url(bytes: ByteArray): String? {
        // Turns standard Base64 into the URL-safe form by replacing + with - and / with _ and
        // dropping the = padding, so "a+b/cQ==" becomes "a-b_cQ". UTF-8 is always available, so
        // the catch only satisfies the checked exception.
        return try {
            String(Base64.encodeBase64(bytes), charset("UTF-8"))
                .replace("+", "-")
                .replace("/", "_")
                .replace("=", "")
        } catch (e: UnsupportedEncodingException) {
            null
        }
    }

    /**
     * Decodes a URL-safe Base64 string.
     *
     * @return the decoded bytes
     */
    @JvmStatic
    fun decodeBase64Url(base64: String): ByteArray? {
        var bytes: ByteArray? = null
        try {
            var base64 = base64.replace("-", "+")
            base64 = base64.replace("_", "/")
            // Padding restores a length that is a multiple of four: a length of 6 gets two '=' and
            // a length of 7 gets one.
            val padding = if (base64.length % 4 == 0) 0 else 4 - base64.length % 4
            for (i in 0 until padding) {
                base64 += "="
            }
            var src = base64.toByteArray(charset("UTF-8"))
            // CHUNK_SEPARATOR, BaseNCodec.Context and the decode/readResults steps are package-private in
            // commons-codec: the public decode(ByteArray) runs the same steps (decode, end of input,
            // read the results).
            val decoder: BaseNCodec = Base64(0, byteArrayOf('\r'.code.toByte(), '\n'.code.toByte()), false)
            // An empty input skips decoding and returns the empty byte array itself.
            if (src.isNotEmpty()) {
                src = decoder.decode(src)
            }
            bytes = src
        } catch (e: UnsupportedEncodingException) {
            // do nothing
        }

        return bytes
    }

    @JvmStatic
    fun computeChunkCount(size: Long): Long {
        // Divides a fixed budget of 209715200 by size and clamps the result to 1 to 15. A size of
        // 10485760 gives 20, clamped to 15; 52428800 gives 4; a size of 0, a negative size, or one
        // larger than the budget gives 1.
        return Math.min(Math.max(if (size != 0L) 209715200L / size else 0L, 1L), 15L)
    }

    @JvmStatic
    fun coerceAtMost(value: Long, maximumValue: Long): Long {
        return if (value > maximumValue) maximumValue else value
    }

    /**
     * Sizes the table so that expectedSize entries fit under the default 0.75 load factor without
     * rehashing: below 3 it adds one, below 2^30 it uses n / 0.75 + 1 (12 gives 17), and above
     * that it uses Int.MAX_VALUE. An expectedSize below -1 makes LinkedHashMap throw.
     */
    @JvmStatic
    fun <K, V> newLinkedHashMapWithCapacity(expectedSize: Int): LinkedHashMap<K, V> {
        return LinkedHashMap<K, V>(
            if (expectedSize < 3)
                expectedSize + 1
            else if (expectedSize < 1073741824)
                (expectedSize / 0.75f + 1.0f).toInt()
            else
                Int.MAX_VALUE
        )
    }

    /**
     * Integer form of the same rule, since n / 3 + n is about n / 0.75; 12 gives 16, one less than
     * newLinkedHashMapWithCapacity computes for 12.
     */
    @JvmStatic
    fun growCapacity(expectedSize: Int): Int {
        // capacity * loadFactor should be at least expectedSize
        return if (expectedSize < 3)
            expectedSize + 1
        else
            if (expectedSize < 1073741824) expectedSize / 3 + expectedSize else Int.MAX_VALUE
    }

    /**
     * Compares chars, optionally ignoring case; testing both the upper-case and the lower-case
     * forms catches letters whose cases do not round-trip through a single mapping.
     */
    @JvmStatic
    fun containsChar(first: Char, second: Char, ignoreCase: Boolean): Boolean {
        if (first == second) return true
        if (!ignoreCase) return false

        if (Character.toUpperCase(first) == Character.toUpperCase(second)) return true
        return Character.toLowerCase(first) == Character.toLowerCase(second)
    }

    /**
     * Covers both Java's whitespace set and Unicode space separators, so the no-break space
     * U+00A0, which isWhitespace rejects, also counts.
     */
    @JvmStatic
    fun isWhitespaceOrSpace(char: Char): Boolean {
        return Character.isWhitespace(char) || Character.isSpaceChar(char)
    }

    @JvmStatic
    fun isEmpty(sequence: CharSequence?): Boolean {
        return sequence == null || sequence.length == 0
    }

    /**
     * Lists with 0 or 1 elements are left untouched; otherwise Collections.sort sorts in place
     * with a stable sort, so equal elements keep their order.
     */
    @JvmStatic
    fun <T> sortWith(list: MutableList<T>, iComparator: Comparator<in T>) {
        if (list.size > 1) {
            Collections.sort(list, iComparator)
        }
    }

    /**
     * Uses the real size only for collections; any other iterable gives default without being
     * iterated.
     */
    @JvmStatic
    fun <T> collectionSizeOrDefault(iterable: Iterable<T>, default: Int): Int {
        return if (iterable is Collection<*>) iterable.size else default
    }

    /**
     * A collection is added with one addAll call; any other iterable is added element by element.
     * Returns true if anything changed, so adding only duplicates to a set gives false.
     */
    @JvmStatic
    fun <T> addAll(collection: MutableCollection<in T>, elements: Iterable<T>): Boolean {
        if (elements is Collection<*>) {
            return collection.addAll(elements as Collection<T>)
        }
        var result = false
        for (item in elements) {
            if (collection.add(item)) {
                result = true
            }
        }
        return result
    }

    /**
     * Collections.singleton returns an immutable set, so any add or remove throws
     * UnsupportedOperationException.
     */
    @JvmStatic
    fun <T> toSingletonSet(element: T): Set<T> {
        return Collections.singleton(element)
    }

    @JvmStatic
    fun <T> toSingletonList(elements: T): List<T> {
        return Collections.singletonList(elements)
    }

    /**
     * Returns a fixed-size view backed by the array, so writes to the array show up in the list.
     */
    @JvmStatic
    fun <T> arrayAsList(array: Array<out T>): List<T> {
        return array.asList()
    }

    /**
     * Throws if either range falls outside its array; overlapping ranges within one array are
     * copied as if through a temporary buffer.
     */
    @JvmStatic
    fun <E> arrayCopy(source: Array<E>, sourcePosition: Int, destination: Array<E>, destinationPosition: Int, length: Int) {
        System.arraycopy(source, sourcePosition, destination, destinationPosition, length)
    }

    /**
     * Builds the half-open range from to to - 1. A to of Int.MIN_VALUE returns the empty range,
     * because to - 1 would wrap around to Int.MAX_VALUE. (0, 3) gives 0..2, and (3, 3) gives the
     * empty 3..2.
     */
    @JvmStatic
    fun rangeUntil(from: Int, to: Int): IntRange {
        if (to <= Int.MIN_VALUE) {
            return IntRange.EMPTY
        }
        return IntRange(from, to - 1)
    }

    /**
     * A null element matches a null slot, and any other element matches by equals; the first match
     * returns true, and reaching the end returns false.
     */
    @JvmStatic
    fun <T> arrayContains(array: Array<out T>, element: T): Boolean {
        if (element == null) {
            for (i in array.indices) {
                if (array[i] == null) {
                    return i >= 0
                }
            }
        } else {
            for (i in array.indices) {
                if (element == array[i]) {
                    return i >= 0
                }
            }
        }
        val index = -1
        return index >= 0
    }

    /**
     * Returns the only char, throwing NoSuchElementException for an empty array and
     * IllegalArgumentException for more than one element.
     */
    @JvmStatic
    fun single(chars: CharArray): Char {
        return when (chars.size) {
            0 -> throw NoSuchElementException("Array is empty.")
            1 -> chars[0]
            else -> throw IllegalArgumentException("Array has more than one element.")
        }
    }

    /**
     * Keeps the order in which elements are first seen and drops duplicates; optimizeReadOnlySet
     * then returns the shared empty set for no elements or a singleton set for one element.
     */
    @JvmStatic
    fun <T> toSet(sequence: Sequence<T>): Set<T> {
        val set = LinkedHashSet<T>()
        for (element in sequence) {
            set.add(element)
        }
        return set.optimizeReadOnlySet()
    }

    /**
     * The result is lazy: transform runs only while the returned sequence is iterated, once per
     * element on each iteration.
     */
    @JvmStatic
    fun <T, R> mapSequence(sequence: Sequence<T>, transform: (T) -> R): Sequence<R> {
        return TransformingSequence(sequence, transform)
    }

    /**
     * A transform always wins. Otherwise null and CharSequence values are appended directly (null
     * as the text "null"), a Char is appended as a char, and anything else through toString.
     */
    @JvmStatic
    fun <T> appendElement(appendable: Appendable, element: T, transform: ((T) -> CharSequence)?) {
        when {
            transform != null -> appendable.append(transform(element))
            element == null || element is CharSequence -> appendable.append(element as CharSequence?)
            element is Char -> appendable.append(element)
            else -> appendable.append(element.toString())
        }
    }

    /**
     * Appends prefix, then up to limit elements separated by separator, then truncated if elements
     * were cut off, then postfix. With limit 2 over a, b, c the result is "a, b, ..." because the
     * separator is written before the limit check; a negative limit means no limit.
     */
    @JvmStatic
    fun joinToString(
        sequence: Sequence<Any?>,
        separator: CharSequence = ", ",
        prefix: CharSequence = "",
        postfix: CharSequence = "",
        limit: Int = -1,
        truncated: CharSequence = "...",
        transform: ((Any?) -> CharSequence)? = null
    ): String {
        val builder = StringBuilder()
        builder.append(prefix)
        var count = 0
        for (element in sequence) {
            if (++count > 1) {
                builder.append(separator)
            }
            if (limit >= 0 && count > limit) {
                break
            }
            appendElement(builder, element, transform)
        }
        if (limit >= 0 && count > limit) {
            builder.append(truncated)
        }
        builder.append(postfix)
        return builder.toString()
    }

    /**
     * Replaces primitive classes such as int with their boxed wrappers such as Integer, so the
     * result can be used where an object type is needed; reference classes pass through unchanged.
     * Only ClassReference, the JVM KClass, passes the cast, so any other KClass implementation
     * throws ClassCastException.
     */
    @JvmStatic
    fun <T : Any> javaObjectType(kClass: KClass<T>): Class<T> {
        val jClass = (kClass as ClassReference).jClass
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }
        return when (jClass.name) {
            "double" -> java.lang.Double::class.java
            "int" -> java.lang.Integer::class.java
            "byte" -> java.lang.Byte::class.java
            "char" -> java.lang.Character::class.java
            "long" -> java.lang.Long::class.java
            "void" -> java.lang.Void::class.java
            "boolean" -> java.lang.Boolean::class.java
            "float" -> java.lang.Float::class.java
            "short" -> java.lang.Short::class.java
            else -> jClass
        } as Class<T>
    }

    /**
     * The default lazy is synchronized: initializer runs at most once across threads and the value
     * is then kept. If initializer throws, the next access calls it again.
     */
    @JvmStatic
    fun <T> lazyProvider(initializer: () -> T): Lazy<T> {
        return lazy(initializer)
    }

    /**
     * Creates a thread that runs block and applies only the options the caller changed: priority
     * only when above 0, and name and class loader only when not null. With start set to false the
     * thread is returned unstarted, and the caller has to start it.
     */
    @JvmStatic
    fun startThread(
        start: Boolean = true,
        isDaemon: Boolean = false,
        contextClassLoader: ClassLoader? = null,
        name: String? = null,
        priority: Int = -1,
        block: () -> Unit
    ): Thread {
        val thread = object : Thread() {
            override fun run() {
                block()
            }
        }
        if (isDaemon)
            thread.isDaemon = true
        if (priority > 0)
            thread.priority = priority
        if (name != null)
            thread.name = name
        if (contextClassLoader != null)
            thread.contextClassLoader = contextClassLoader
        if (start)
            thread.start()
        return thread
    }

    /**
     * Throws a NullPointerException with errMsg as its message when obj is null, and otherwise
     * returns it as non-null.
     */
    @JvmStatic
    fun <T> checkNotNull(obj: T?, errMsg: String): T {
        if (obj == null) {
            throw NullPointerException(errMsg)
        }
        return obj
    }

    /**
     * The template is checked only when obj is null: it must contain exactly one %s, which is
     * replaced by the canonical name when the argument is a Class and otherwise by its toString.
     * "%s.activityInjector() returned null" with class a.App gives "a.App.activityInjector()
     * returned null".
     */
    @JvmStatic
    fun <T> checkNotNullWithMessage(obj: T?, errMsgTemplate: String, errMsgArg: Any?): T {
        if (obj == null) {
            if (!errMsgTemplate.contains("%s")) {
                throw IllegalArgumentException("errorMessageTemplate has no format specifiers")
            }

            if (errMsgTemplate.indexOf("%s") != errMsgTemplate.lastIndexOf("%s")) {
                throw IllegalArgumentException("errorMessageTemplate has more than one format specifier")
            }

            val errMsg = if (errMsgArg is Class<*>) errMsgArg.canonicalName else errMsgArg.toString()
            throw NullPointerException(errMsgTemplate.replace("%s", errMsg))
        }
        return obj
    }

    @JvmStatic
    fun coerceIn(value: Int, minimumValue: Int, maximumValue: Int): Int {
        // The range is checked first, so an empty range throws whatever value is; (5, 0, 3) gives
        // 3 and (-1, 0, 3) gives 0.
        if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (value < minimumValue) return minimumValue
        if (value > maximumValue) return maximumValue
        return value
    }

    /**
     * Splits on whitespace when separatorChars is null, on that one character when it has length
     * 1, and on any of its characters otherwise. Empty tokens are never returned, so adjacent
     * separators collapse: "a,,b," with "," gives [a, b]. Null text gives null, and empty text
     * gives an empty array.
     */
    @JvmStatic
    fun splitString(text: String?, separatorChars: String?): Array<String>? {
        if (text == null) {
            return null
        }
        val length = text.length
        if (length == 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY
        }

        val list = ArrayList<String>()
        var i = 0
        var start = 0
        // match records whether the current token has any characters yet; a separator ends a token
        // only when it does.
        var match = false
        var sizePlus1 = 1
        if (separatorChars == null) {
            // Split on whitespace
            while (i < length) {
                if (Character.isWhitespace(text[i])) {
                    if (match) {
                        if (sizePlus1++ == -1) {
                            i = length
                        }
                        list.add(text.substring(start, i))
                        match = false
                    }
                    // start moves past the separator, so the next token begins just after it.
                    start = ++i
                    continue
                }
                i++
                match = true
            }
        } else if (separatorChars.length == 1) {
            // Split on a single separator character
            val sep = separatorChars[0]
            while (i < length) {
                if (text[i] == sep) {
                    if (match) {
                        if (sizePlus1++ == -1) {
                            i = length
                        }
                        list.add(text.substring(start, i))
                        match = false
                    }
                    start = ++i
                    continue
                }
                i++
                match = true
            }
        } else {
            // Split on any of the separator characters
            while (i < length) {
                if (separatorChars.indexOf(text[i]) >= 0) {
                    if (match) {
                        if (sizePlus1++ == -1) {
                            i = length
                        }
                        list.add(text.substring(start, i))
                        match = false
                    }
                    start = ++i
                    continue
                }
                i++
                match = true
            }
        }
        // Adds the last token when the text does not end with a separator.
        if (match) {
            list.add(text.substring(start, i))
        }
        return list.toTypedArray()
    }

    /**
     * A null array gives null and an empty array an empty string. Null elements add nothing but
     * keep their separators, so [a, null, b] with "-" gives "a--b"; a null separator joins with
     * nothing in between.
     */
    @JvmStatic
    fun joinArray(array: Array<out Any?>?, separator: String?): String? {
        if (array == null) {
            return null
        }
        val sep = separator ?: ""
        val length = array.size
        var result = ""
        val count = length + 0
        if (count > 0) {
            val builder = StringBuilder(count * 16)
            for (i in 0 until length) {
                if (i > 0) {
                    builder.append(sep)
                }
                if (array[i] != null) {
                    builder.append(array[i])
                }
            }
            result = builder.toString()
        }
        return result
    }

    /**
     * Nulls are skipped but their separators remain, as in joinArray. A single element returns its
     * toString without a builder, a single null or no elements give an empty string, and a null
     * iterable gives null.
     */
    @JvmStatic
    fun joinNonNull(iterable: Iterable<*>?, separator: String?): String? {
        var result: String? = null
        if (iterable == null) {
            return null
        }
        val iterator: Iterator<*>? = iterable.iterator()
        if (iterator != null) {
            if (iterator.hasNext()) {
                val first = iterator.next()
                if (iterator.hasNext()) {
                    val builder = StringBuilder(256)
                    if (first != null) {
                        builder.append(first)
                    }
                    while (iterator.hasNext()) {
                        if (separator != null) {
                            builder.append(separator)
                        }
                        val element = iterator.next()
                        if (element != null) {
                            builder.append(element)
                        }
                    }
                    return builder.toString()
                }
                if (first != null) {
                    return first.toString()
                }
            }
            result = ""
        }
        return result
    }

    /**
     * Strings no longer than maxWidth come back unchanged; longer ones are cut to maxWidth - 3
     * characters followed by "...", so ("abcdefg", 6) gives "abc...". A maxWidth below 4 throws
     * even when the text would fit, but null text returns null before that check.
     */
    @JvmStatic
    fun abbreviate(text: String?, maxWidth: Int): String? {
        var result = text
        if (result == null) {
            return null
        }
        if (maxWidth < 4) {
            throw IllegalArgumentException("Minimum abbreviation width is 4")
        }
        if (result.length > maxWidth) {
            var offset = if (result.length < 0) result.length else 0
            val width = maxWidth - 3
            if (result.length - offset < width) {
                offset = result.length - width
            }
            if (offset <= 4) {
                result = result.substring(0, width) + "..."
            } else {
                if (maxWidth < 7) {
                    throw IllegalArgumentException("Minimum abbreviation width with offset is 7")
                }
                result = if (maxWidth + offset - 3 < result.length) {
                    "..." + abbreviate(result.substring(offset), width)
                } else {
                    "..." + result.substring(result.length - width)
                }
            }
        }
        return result
    }

    /**
     * These methods must carry a body, and permitsRequestBody extends the set with methods that
     * may carry one. The comparison is case-sensitive, so "post" matches neither.
     */
    @JvmStatic
    fun requiresRequestBody(method: String): Boolean {
        return method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH"
                || method == "REPORT"
    }

    @JvmStatic
    fun permitsRequestBody(method: String): Boolean {
        // GET and HEAD are in neither set, so a request with either method is built without a
        // body.
        return requiresRequestBody(method) || method == "OPTIONS" || method == "DELETE" || method == "PROPFIND"
                || method == "MKCOL" || method == "LOCK"
    }

    // Checks the body data, device id and app name shared by most request codes.
    private fun hasBaseParameters(request: SSORequest): Boolean {
        // Stops at the first missing field and logs only that one, so a request missing several
        // fields reports the first of body_data, device_id and app_name.
        if (request.getBodyData() == null) {
            SsoLog.logError("invalid parameter [body_data]")
            return false
        }
        if (request.getDeviceInfo().getDeviceId() == null) {
            SsoLog.logError("invalid parameter [device_id]")
            return false
        }
        if (request.getDeviceInfo().getAppName() == null) {
            SsoLog.logError("invalid parameter [app_name]")
            return false
        }
        return true
    }

    // Checks the session id, token and key used by the 11/81/12/82/31 request codes.
    private fun hasSessionParameters(request: SSORequest): Boolean {
        // Every caller reaches this only through && after hasBaseParameters succeeded, so
        // getBodyData is known to be non-null here.
        if (request.getBodyData().getSSOSessionID() == null) {
            SsoLog.logError("invalid parameter [sso_session_id]")
            return false
        }
        if (request.getBodyData().getSSOToken() == null) {
            SsoLog.logError("invalid parameter [sso_token]")
            return false
        }
        if (request.getBodyData().getSessionKey() == null) {
            SsoLog.logError("invalid parameter [session_key]")
            return false
        }
        return true
    }

    @JvmStatic
    fun validateRequest(request: SSORequest?, code: String?): Boolean {
        // After the null request and null client type checks, the rules depend on the code:
        // sixteen codes first need all seven OIDC values, and then each code group adds its own
        // body and device fields. Codes outside every group, such as 92, 85 and 87, pass as soon
        // as the client type is set.
        if (request == null) {
            return false
        }
        if (request.getClientType() == null) {
            return false
        }
        if ("10" == code || "11" == code || "80" == code || "81" == code || "12" == code
            || "82" == code || "20" == code || "21" == code || "40" == code || "24" == code
            || "70" == code || "30" == code || "31" == code || "13" == code || "42" == code
            || "22" == code
        ) {
            // Each missing OIDC key is logged and ends validation; only presence is checked, so an
            // empty string passes.
            if (request.getOidc().get("client_id") == null) {
                SsoLog.logError("invalid parameter [client_id]")
                return false
            }
            if (request.getOidc().get("client_secret") == null) {
                SsoLog.logError("invalid parameter [client_secret]")
                return false
            }
            if (request.getOidc().get("redirect_uri") == null) {
                SsoLog.logError("invalid parameter [redirect_uri]")
                return false
            }
            if (request.getOidc().get("scope") == null) {
                SsoLog.logError("invalid parameter [scope]")
                return false
            }
            if (request.getOidc().get("response_type") == null) {
                SsoLog.logError("invalid parameter [response_type]")
                return false
            }
            if (request.getOidc().get("state") == null) {
                SsoLog.logError("invalid parameter [state]")
                return false
            }
            if (request.getOidc().get("nonce") == null) {
                SsoLog.logError("invalid parameter [nonce]")
                return false
            }
        }
        // Codes 10 and 80 also need the user device name.
        if ("10" == code || "80" == code) {
            if (!hasBaseParameters(request)) {
                return false
            }
            if (request.getBodyData().getUserDeviceName() != null) {
                return true
            }
            SsoLog.logError("invalid parameter [user_device_name]")
            return false
        }
        // Codes 11, 81, 12 and 82 need the base fields plus the session id, token and key.
        if ("11" == code || "81" == code || "12" == code || "82" == code) {
            return hasBaseParameters(request) && hasSessionParameters(request)
        }
        // Code 20 skips the body data check and needs only the device id and app name.
        if ("20" == code) {
            if (request.getDeviceInfo().getDeviceId() == null) {
                SsoLog.logError("invalid parameter [device_id]")
                return false
            }
            if (request.getDeviceInfo().getAppName() == null) {
                SsoLog.logError("invalid parameter [app_name]")
                return false
            }
            return true
        }
        if ("30" == code) {
            if (!hasBaseParameters(request)) {
                return false
            }
            if (request.getBodyData().getLoginID() != null) {
                return true
            }
            SsoLog.logError("invalid parameter [sso_login_id]")
            return false
        }
        if ("31" == code) {
            return hasBaseParameters(request) && hasSessionParameters(request)
        }
        // Codes 40, 24, 70 and 21 need the base fields and a session key, but not the session id
        // or token.
        if ("40" == code || "24" == code || "70" == code || "21" == code) {
            if (!hasBaseParameters(request)) {
                return false
            }
            if (request.getBodyData().getSessionKey() == null) {
                SsoLog.logError("invalid parameter [session_key]")
                return false
            }
            return true
        }
        // Codes 42 and 22 arrive here after the OIDC check and pass; only 13 goes on to need the
        // base fields, a session key and kid.
        if ("13" != code) {
            return true
        }
        if (!hasBaseParameters(request)) {
            return false
        }
        if (request.getBodyData().getSessionKey() == null) {
            SsoLog.logError("invalid parameter [session_key]")
            return false
        }
        if (request.getBodyData().getKID() != null) {
            return true
        }
        SsoLog.logError("invalid parameter [kid]")
        return false
    }

    /**
     * Lists the codes this layer recognises. It includes 92, 85 and 87, which validateRequest
     * passes without field checks, and leaves out 42, which validateRequest does check.
     */
    @JvmStatic
    fun isKnownCode(code: String): Boolean {
        return code == "10" || code == "11"
                || code == "80" || code == "81"
                || code == "12" || code == "82"
                || code == "13"
                || code == "30" || code == "31"
                || code == "21"
                || code == "40"
                || code == "24"
                || code == "70"
                || code == "20" || code == "92"
                || code == "22" || code == "92"
                || code == "85" || code == "87"
    }

    /**
     * A subset of isKnownCode: 21, 40, 24 and 70, which validateRequest checks for a session key,
     * together with 92, 85 and 87.
     */
    @JvmStatic
    fun isSpecialCode(code: String): Boolean {
        return code == "21"
                || code == "40"
                || code == "24"
                || code == "70"
                || code == "92"
                || code == "85"
                || code == "87"
    }
}
