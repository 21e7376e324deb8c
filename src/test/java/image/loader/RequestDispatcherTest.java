package image.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.animation.BitmapData;
import app.thumbnail.ThumbnailKey;
import e.a.a.a.b.v.action.FetchAction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Image requests as the grids and viewers send them: each one ends, with a picture or a failure. */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    /** Records what reaches the request: "process" or "cancel". */
    static class RecordingAction extends FetchAction<Void> {
        final List<String> calls = new ArrayList<>();

        RecordingAction(Object data, ThumbnailKey policy) {
            super(ImageManager.ManagerHolder.INSTANCE, null, new LoadRequest(data, 0, false, null, policy, null));
        }

        @Override
        public void process(LoadedFrom from, BitmapData result) {
            calls.add("process");
        }

        @Override
        public void cancel() {
            calls.add("cancel");
        }
    }

    private static void idleUntilCalled(RecordingAction action) throws InterruptedException {
        for (int i = 0; i < 500 && action.calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void dataNoDecoderReadsEndsItsRequest() throws Exception {
        RequestDispatcher dispatcher = new RequestDispatcher(ImageManager.MAIN_HANDLER);
        RecordingAction action = new RecordingAction(new Object(), ThumbnailKey.largeThumbnail);

        RequestDispatcher.DispatcherHandler.sendMessage(dispatcher.handler, 1, action);
        idleUntilCalled(action);

        assertEquals("[cancel]", action.calls.toString());
    }

    @Test
    public void cancellingOneOfTwoWaitingRequestsStillEndsTheOther() throws Exception {
        RequestDispatcher dispatcher = new RequestDispatcher(ImageManager.MAIN_HANDLER);
        // the single original loader is busy, so the shared hunter waits in its queue
        CountDownLatch busy = new CountDownLatch(1);
        dispatcher.originalExecutor.submit(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Object data = new Object();
        RecordingAction first = new RecordingAction(data, ThumbnailKey.original);
        RecordingAction second = new RecordingAction(data, ThumbnailKey.original);
        RequestDispatcher.DispatcherHandler.sendMessage(dispatcher.handler, 1, first);
        RequestDispatcher.DispatcherHandler.sendMessage(dispatcher.handler, 1, second);
        first.cancelled = true;
        RequestDispatcher.DispatcherHandler.sendMessage(dispatcher.handler, 2, first);
        CountDownLatch handled = new CountDownLatch(1);
        dispatcher.handler.post(handled::countDown);
        handled.await(5, TimeUnit.SECONDS);
        busy.countDown();

        idleUntilCalled(second);

        assertEquals("[cancel]", second.calls.toString());
        assertEquals("[]", first.calls.toString());
    }
}
