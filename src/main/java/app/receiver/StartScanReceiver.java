/*
 * Listens on BroadcastManager for one action that requests a server media scan, and forwards the
 * request's reason string to the shared ServerMediaScanManager, which starts the scan
 * asynchronously.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.skt.prod.cloud.application.CloudApplication;

import e.a.a.b.a.support.BroadcastManager;
import app.scan.manager.ServerMediaScanManager;

/**
 * 서버 스캔을 동작시키기 위한 브로드캐스트를 받아 스캔을 시작한다.
 */
public class StartScanReceiver extends BroadcastReceiver
{

    public static void register()
    {
        // Each call registers a new instance and keeps no reference to it, so nothing here can
        // unregister it.
        StartScanReceiver receiver = new StartScanReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("fennedex.intent.action.START_SERVER_SCAN");
        BroadcastManager.getInstance(CloudApplication.getInstance()).registerReceiver(receiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("fennedex.intent.action.START_SERVER_SCAN")) {
            // This is null when the sender adds no reason, and it is passed on unchanged.
            String reason = intent.getStringExtra("fennedex.intent.extra.SERVER_SCAN_REASON");
            ServerMediaScanManager.SharedInstanceHolder.instance.startScanAsync(reason);
        }
    }
}
