package com.skt.prod.lib.stat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import app.log.click.ClickEntry;
import app.log.click.PageViewEntry;
import app.log.click.StatEntry;
import app.stat.api.StatApi;
import app.stat.api.StatObserver;
import app.stat.db.StatDao;
import app.util2.Logger;

/**
 * The app's usage statistics: taps (logEvent) and screen views (startScreenView/endScreenView)
 * are stored in the stat database (StatDao) on a background thread and sent in batches through the
 * StatObserver's sendClientUsageLog; sent rows are deleted, rows that fail stay for the next
 * batch.
 */
public class StatManager implements StatApi {

    public static final String TAG = "StatManager";

    /** StatEntry.type of a tap. */
    public static final int TYPE_CLICK = 1;
    /** StatEntry.type of a screen view. */
    public static final int TYPE_PAGE_VIEW = 2;

    /** Stored entries that trigger a send. */
    public static final int BATCH_SIZE = 50;

    public final Context context;
    public final StatObserver observer;
    /** Identifies this run of the app in every entry. */
    public final String sessionId = UUID.randomUUID().toString();

    private final Gson gson = new Gson();
    /** Views begun and not yet ended, each its page and start time, kept by a page's name or by an activity. */
    private final HashMap<Object, String[]> openViews = new HashMap<>();
    private final Handler handler;
    private int pending;

    public StatManager(Context context, StatObserver observer) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.observer = observer;
        HandlerThread thread = new HandlerThread("stat");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /** A tap: action on page, of the given type ("tap", "swipe" ...). */
    public void logEvent(String page, String action, String type) {
        logEvent(page, action, type, null, null);
    }

    public void log(String page, String action, String type) {
        logEvent(page, action, type);
    }

    public void sendEvent(String page, String action, String type) {
        logEvent(page, action, type);
    }

    /** A tap on a content item of a list: its rank and id go along. */
    public void logEvent(String page, String action, String type, String contentRank, String contentId) {
        ClickEntry entry = new ClickEntry(page, now(), action, type, null, null, contentRank, contentId, sessionId);
        store(TYPE_CLICK, gson.toJson(entry));
    }

    /** A tap reported by a web page (JsBridge): the page gives every click field itself. */
    public void addClickAction(String page, String clickCd, String clickActionCd, String funcCd,
                               String funcFromCd, String contentRank, String contentId) {
        ClickEntry entry = new ClickEntry(page, now(), clickCd, clickActionCd, funcCd, funcFromCd, contentRank, contentId, sessionId);
        store(TYPE_CLICK, gson.toJson(entry));
    }

    /** A screen came to the front. */
    public void startScreenView(String page) {
        startView(page, page);
    }

    /** The screen left the front: one view from its start to now is stored. */
    public void endScreenView(String page) {
        endView(page);
    }

    /** An activity came to the front: its view, under the name it has now, is kept by the activity. */
    public void onActivityStart(android.app.Activity activity, String page) {
        if (page != null) {
            startView(activity, page);
        }
    }

    /** The activity left the front: its view is stored under the name it started with. */
    public void onActivityStop(android.app.Activity activity) {
        endView(activity);
    }

    private void startView(Object key, String page) {
        synchronized (openViews) {
            openViews.put(key, new String[] {page, now()});
        }
    }

    /** The view kept under the key ends: one view from its start to now is stored. */
    private void endView(Object key) {
        String[] view;
        synchronized (openViews) {
            view = openViews.remove(key);
        }
        if (view == null) {
            return;
        }
        store(TYPE_PAGE_VIEW, gson.toJson(new PageViewEntry(view[0], view[1], now(), sessionId)));
    }

    /** Sends what is stored now, whatever its amount. */
    public void flush() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    private void store(final int type, final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    StatEntry entry = new StatEntry();
                    entry.type = type;
                    entry.jsonString = json;
                    StatDao.insert(entry);
                    if (++pending >= BATCH_SIZE) {
                        send();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "store failed", e);
                }
            }
        });
    }

    /** On the stat thread: one batch of taps and views to the server. */
    private void send() {
        pending = 0;
        ArrayList<StatEntry> clicks = StatDao.loadRecent(TYPE_CLICK, BATCH_SIZE);
        ArrayList<StatEntry> views = StatDao.loadRecent(TYPE_PAGE_VIEW, BATCH_SIZE);
        if (clicks.isEmpty() && views.isEmpty()) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("CLICK_LIST", toArray(clicks));
            params.put("PAGE_VIEW_LIST", toArray(views));
            if (observer != null && observer.sendClientUsageLog(params) == 0) {
                ArrayList<StatEntry> sent = new ArrayList<>(clicks);
                sent.addAll(views);
                StatDao.deleteList(sent);
            }
        } catch (Exception e) {
            Logger.error(TAG, "send failed", e);
        }
    }

    private static JSONArray toArray(ArrayList<StatEntry> entries) throws Exception {
        JSONArray array = new JSONArray();
        for (StatEntry entry : entries) {
            array.put(new JSONObject(entry.jsonString));
        }
        return array;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** A tap that the server described with its own log parameters: they go along as funcCd. */
    public void logParams(String page, java.util.Map<String, ?> params) {
        ClickEntry entry = new ClickEntry(page, now(), null, null,
                params == null ? null : gson.toJson(params), null, null, null, sessionId);
        store(TYPE_CLICK, gson.toJson(entry));
    }

    /** One view of a screen that has no lasting presence (a door or a popup): it starts and ends now. */
    public void logScreen(android.app.Activity activity, String page) {
        String time = now();
        store(TYPE_PAGE_VIEW, gson.toJson(new PageViewEntry(page, time, time, sessionId)));
    }

    /** The session of this run of the app; it exists from construction on, so this returns it. */
    public String ensureSession() {
        return sessionId;
    }
}
