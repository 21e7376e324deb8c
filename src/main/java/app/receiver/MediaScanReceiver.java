/*
 * Translates scan progress into local broadcasts and receives them again. dispatchScanEvent picks
 * one of six action strings from the scan state and from whether the scan was local or on the
 * server, then posts it through BroadcastManager. createFilter lists the same six strings and
 * onReceive matches them, so a changed literal must be changed in all three places. Only the
 * server success broadcast carries an extra, which tells whether anything changed.
 */
package app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.skt.prod.cloud.application.CloudApplication;

import e.a.a.b.a.support.BroadcastManager;
import app.scan.model.MediaKind;
import app.scan.model.ScanState;
import app.scan.model.StorageLocation;

public class MediaScanReceiver extends FilteredReceiver
{

    /**
     * Sends at most one broadcast per call, and none unless kind is MEDIA; a location other than
     * LOCAL or SERVER, or a state other than the four checked ones, also sends nothing. Because
     * every check uses ==, null arguments fall through without throwing.
     */
    public static void dispatchScanEvent(MediaKind kind, StorageLocation location, ScanState scanState)
    {
        if (kind == MediaKind.MEDIA) {
            if (scanState == ScanState.STARTED) {
                if (location == StorageLocation.LOCAL) {
                    BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(
                            new Intent("fennedex.intent.action.LOCAL_MEDIA_SCAN_STARTED")
                    );
                } else if (location == StorageLocation.SERVER) {
                    BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(
                            new Intent("fennedex.intent.action.SERVER_MEDIA_SCAN_STARTED")
                    );
                }

            } else if (scanState == ScanState.SUCCESS_NO_CHANGE || scanState == ScanState.SUCCESS_HAS_CHANGE) {
                if (location == StorageLocation.LOCAL) {
                    BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(
                            new Intent("fennedex.intent.action.LOCAL_MEDIA_SCAN_SUCCESS")
                    );
                } else if (location == StorageLocation.SERVER) {
                    // For example, MEDIA, SERVER, SUCCESS_HAS_CHANGE yields
                    // SERVER_MEDIA_SCAN_SUCCESS with the HAS_CHANGE extra set to true, while
                    // SUCCESS_NO_CHANGE yields the same action with false.
                    Intent intent = new Intent("fennedex.intent.action.SERVER_MEDIA_SCAN_SUCCESS");
                    if (scanState == ScanState.SUCCESS_NO_CHANGE) {
                        intent.putExtra("fennedex.intent.extra.SERVER_MEDIA_SCAN_SUCCESS_HAS_CHANGE", false);
                    } else {
                        intent.putExtra("fennedex.intent.extra.SERVER_MEDIA_SCAN_SUCCESS_HAS_CHANGE", true);
                    }
                    BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(intent);
                }

            } else if (scanState == ScanState.FAILURE) {
                if (location == StorageLocation.LOCAL) {
                    BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(
                            new Intent("fennedex.intent.action.LOCAL_MEDIA_SCAN_FAILURE")
                    );
                } else if (location == StorageLocation.SERVER) {
                    BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(
                            new Intent("fennedex.intent.action.SERVER_MEDIA_SCAN_FAILURE")
                    );
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Null actions are ignored before any string comparison.
        if (action == null) {
            return;
        }
        if (action.equals("fennedex.intent.action.LOCAL_MEDIA_SCAN_STARTED")) {
        } else if (action.equals("fennedex.intent.action.SERVER_MEDIA_SCAN_STARTED")) {
        } else if (action.equals("fennedex.intent.action.LOCAL_MEDIA_SCAN_SUCCESS")) {
            onLocalScanSuccess();
        } else if (action.equals("fennedex.intent.action.SERVER_MEDIA_SCAN_SUCCESS")) {
            // Defaults to false when the extra is missing, so a broadcast not built by
            // dispatchScanEvent reads as no change.
            boolean hasChanged = intent.getBooleanExtra("fennedex.intent.extra.SERVER_MEDIA_SCAN_SUCCESS_HAS_CHANGE", false);
        } else if (action.equals("fennedex.intent.action.LOCAL_MEDIA_SCAN_FAILURE")) {
        } else if (action.equals("fennedex.intent.action.SERVER_MEDIA_SCAN_FAILURE")) {
        }
    }

    @Override
    public IntentFilter createFilter()
    {
        // Registers every action dispatchScanEvent can send, including start and failure, for both
        // locations.
        IntentFilter filter = new IntentFilter();
        filter.addAction("fennedex.intent.action.LOCAL_MEDIA_SCAN_STARTED");
        filter.addAction("fennedex.intent.action.LOCAL_MEDIA_SCAN_SUCCESS");
        filter.addAction("fennedex.intent.action.LOCAL_MEDIA_SCAN_FAILURE");
        filter.addAction("fennedex.intent.action.SERVER_MEDIA_SCAN_STARTED");
        filter.addAction("fennedex.intent.action.SERVER_MEDIA_SCAN_SUCCESS");
        filter.addAction("fennedex.intent.action.SERVER_MEDIA_SCAN_FAILURE");
        return filter;
    }

    /**
     * 단말 미디어 변경
     */
    public void onLocalScanSuccess()
    {
        throw null;
    }
}
