package app.business.recognition;

import android.os.Handler;
import android.os.Looper;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.content.model.ImageSuggestKeyword;
import e.a.a.a.p.p.label.LabelApi;
import e.a.a.a.p.p.label.LabelApiImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches the image label keywords found in the user's photos and hands them to the registered
 * observers on the main thread. The first observer starts a request; later ones get lastResult.
 * When the user has not agreed to the suggestion service, the result only asks for the agreement.
 */
public class ObjectRecognitionManager {

    private static final ObjectRecognitionManager INSTANCE = new ObjectRecognitionManager();

    public static ObjectRecognitionManager getInstance() {
        return INSTANCE;
    }

    /** The outcome of one request: the keywords, or that the agreement must be asked for first. */
    public static class Result {
        public final boolean agreementRequired;
        public final ArrayList<ImageSuggestKeyword> keywords;

        public Result(boolean agreementRequired, ArrayList<ImageSuggestKeyword> keywords) {
            this.agreementRequired = agreementRequired;
            this.keywords = keywords;
        }
    }

    public final List<ObjectRecognitionObserver<Result>> observers = new CopyOnWriteArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The keyword limit passed with every request (null: the server's default). */
    public Integer pendingRequest = null;
    public Result lastResult = new Result(false, new ArrayList<ImageSuggestKeyword>());
    /** Counts requests; a result whose number is no longer current was cancelled and is dropped. */
    private int generation = 0;

    /** The common info (device settings) changed: the agreement may have changed, so ask again. */
    public final Observer commonInfoObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (!observers.isEmpty()) {
                request(pendingRequest);
            }
        }
    };

    public synchronized void cancel() {
        generation++;
    }

    public void request(final Integer limit) {
        final int current;
        synchronized (this) {
            current = ++generation;
        }
        CloudPreferenceManager prefs = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        if (prefs.getStoryAutoSuggestionAcceptanceEnabled() != 1) {
            deliver(current, new Result(true, new ArrayList<ImageSuggestKeyword>()), 0);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int errorCode = 0;
                Result result = null;
                try {
                    LabelApi.KeywordResult response = new LabelApiImpl().searchLabels(limit);
                    if (response.result.code == 0) {
                        ArrayList<ImageSuggestKeyword> keywords = new ArrayList<>();
                        if (response.getKeywords() != null) {
                            keywords.addAll(response.getKeywords());
                        }
                        result = new Result(false, keywords);
                    } else {
                        errorCode = response.result.code;
                    }
                } catch (RuntimeException e) {
                    errorCode = -1;
                }
                deliver(current, result, errorCode);
            }
        }, "ObjectRecognition").start();
    }

    private void deliver(final int requestNumber, final Result result, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ObjectRecognitionManager.this) {
                    if (requestNumber != generation) {
                        return;
                    }
                }
                if (result != null) {
                    lastResult = result;
                }
                for (ObjectRecognitionObserver<Result> observer : observers) {
                    if (result != null) {
                        observer.onChanged(result);
                    } else {
                        observer.onError(errorCode);
                    }
                }
            }
        });
    }
}
