/*
 * Gathers colon-separated token entries by binding to services of the packages listed in the token
 * store, one sync at a time. requestSync starts a sync at once or, while one is running, queues
 * its arguments. startSync sets pendingCount to the number of completions to wait for. Each
 * onSyncComplete call merges returned entries into tokenMap, keeping the newer timestamp per key.
 * The call that brings the count to zero saves the merged list for sync types 0 and 4, notifies
 * the listener, and then starts the next queued job or clears the syncing flag.
 */
package app.sso.auth;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import j0.a.a.sso_storage.TokenStore;
import sso.sync.ServiceConnector;
import sso.sync.ResultCallback;
import tid.sktelecom.ssolib.JNIModule;
import tid.sktelecom.ssolib.SSOInterface;

public class TokenSyncTask
{
    public Context context;

    /**
     * Completions still awaited; the sync finishes when a call brings this to exactly 0.
     */
    public int pendingCount = 0;

    /**
     * Keyed by the first colon-separated field of each entry; the value is the whole entry string.
     */
    public HashMap<String, String> tokenMap;

    public ArrayList<String> packageNames;

    public TokenStore dbHandler;

    public ResultCallback listener;

    public long lastSyncTime;

    /**
     * Argument arrays of requests made during a sync, started first-in first-out as each sync
     * ends.
     */
    public LinkedBlockingQueue<Object[]> jobQueue = new LinkedBlockingQueue<Object[]>();
    public Object syncLock = new Object();
    /**
     * Guarded by syncLock, not the instance monitor, so isSyncing and setSyncing work without
     * holding the task's lock.
     */
    public boolean syncStarted = false;

    /**
     * Arguments of the current sync; element 0 is the Integer sync type read at completion.
     */
    public Object[] syncArgs;
//__________________________
    public TokenSyncTask(Context context, ResultCallback listener)
    {
        // An Application is kept as is; any other context is replaced by its application context,
        // or kept if that lookup throws.
        if(context instanceof Application)
        {
            this.context = context;
        }
        else
        {
            try
            {
                this.context = context.getApplicationContext();
            }
            catch (Exception e)
            {
                this.context = context;
                AppLog.logWarn(e.getMessage());
            }
        }

        this.dbHandler = SSOInterface.getDBHandler(this.context);
        this.listener = listener;
        this.packageNames = new ArrayList<String>();
    }
//__________________________
    public void loadPackageList()
    {
        String packages = JNIModule.getPackageList();
        String[] pakageslist = packages.split("\\|");

        String pkgListVersion = JNIModule.getPackageListVersion();

        AppLog.logDebug("packageListVersion=" + pkgListVersion);

        // The package names, separated by '|' in the JNI string, are saved only when a version is
        // also returned.
        if(pkgListVersion != null && (pakageslist != null && pakageslist.length > 0))
            dbHandler.savePackages(pkgListVersion, pakageslist);
    }
//__________________________
    public void parseTokenMap(String tokenEntries)
    {
        // The map is reused and emptied first, so a null argument leaves it empty.
        if(this.tokenMap == null)
        {
            tokenMap = new HashMap<String, String>();
            AppLog.logDebug("SyncTokenTask create mMap");
        }
        else
        {
            tokenMap.clear();
            AppLog.logDebug("SyncTokenTask clear mMap");
        }

        if(tokenEntries != null)
        {
            String arr[] = tokenEntries.split("\\|");
            for(int i=0; i<arr.length; i++)
            {
                String temp[] = arr[i].split(":");
                // Only entries with exactly five colon fields are kept: "k:a:b:c:d|x:y" stores
                // just key "k".
                if(temp.length == 5)
                {
                    tokenMap.put(temp[0], arr[i]);
                    AppLog.logDebug("SyncTokenTask mMap put " + temp[0] + "=" + arr[i]);
                }
            }
        }
    }
//__________________________
    public final synchronized void startSync(Object [] argvs)
    {
        try
        {
            SyncClock.cachedTimestamp = System.currentTimeMillis();
        }
        catch(Exception e)
        {
        }
        lastSyncTime = System.currentTimeMillis();

        packageNames.clear();

        String packages[] = dbHandler.getPackageNames();
        if(packages != null && packages.length > 0)
        {
            // This starts at the list length and drops by one for this app's own package and for
            // each package that is not bound, leaving one per bound connector.
            pendingCount = packages.length;

            AppLog.logDebug("package list count=" + pendingCount);

            syncArgs = argvs;

            if(pendingCount > 0)
            {
                ServiceConnector[] sConn = new ServiceConnector[packages.length];

                PackageManager packageManager = this.context.getPackageManager();
                for(int i=0; i < packages.length; i++)
                {
                    if(this.context.getPackageName().equals(packages[i]))
                    {
                        pendingCount--;
                        continue;
                    }
                    try
                    {
                        if(packages[i] != null)
                        {
                            PackageInfo packageInfo = packageManager.getPackageInfo(packages[i].trim(), PackageManager.GET_META_DATA);

                            if (packageInfo != null)
                            {
                                AppLog.logDebug("connect to service(" + packages[i] + ")");

                                sConn[i] = new ServiceConnector(context, this);
                                sConn[i].bind(packages[i], argvs);
                            }
                            else
                            {
                                AppLog.logDebug("[" + packages[i] + "] is not installed");
                                pendingCount--;
                            }
                        }
                        else
                        {
                            pendingCount--;
                        }
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        AppLog.logDebug("[" + packages[i] + "] is not installed");
                        pendingCount--;
                    }
                    catch (Exception e)
                    {
                        AppLog.logDebug(e.getMessage());
                        pendingCount--;
                    }
                }

                // the sync type must be an Integer
                ((Integer)syncArgs[0]).intValue();
            }
            // no service connect
            if(pendingCount <= 0)
            {
                // Set to 1 so the single call below takes it to 0 and finishes at once with result
                // false and no values. For example, a list holding only this app's package ends
                // here.
                pendingCount = 1;
                onSyncComplete(false, null, null);
            }
        }
        // an untyped request (the SDK start's token export) is left as it was
        else if (argvs[0] instanceof Integer)
        {
            // With no stored packages, an Integer-typed request completes immediately the same
            // way.
            syncArgs = argvs;
            pendingCount = 1;
            onSyncComplete(false, null, null);
        }
    }

    public long getLastSyncTime()
    {
        return lastSyncTime;
    }
//__________________________
    public synchronized void requestSync(Object... argvs)
    {
        // This method and onSyncComplete share the instance lock, so a request cannot fall between
        // the queue poll and the flag reset.
        if( isSyncing() )
        {
            AppLog.logDebug("SYNC_QUEUE offer job !!!");
            synchronized (jobQueue)
            {
                jobQueue.offer(argvs);
            }
        }
        else
        {
            AppLog.logDebug("SYNC_QUEUE StartSync start immediately");
            // The flag is set before starting, so requests made during the sync are queued.
            setSyncing(true);
            startSync(argvs);
        }
    }
//__________________________
    public synchronized void onSyncComplete(boolean result, String packageName, String[] values)
    {
        // Every call counts as one completion, including the ones startSync makes itself.
        pendingCount--;

        AppLog.logDebug("SyncTokenTask PackageName = " + packageName + ", values.length = " + (values!=null?values.length:"0") + ", IPCListCount = " + pendingCount);
        if(result && values != null)
        {
            for(int i=0; i<values.length; i++)
            {
                // tk[0] is the key and tk[4] the numeric timestamp compared below.
                String[] tk = values[i].split(":");
                String saved = tokenMap.get(tk[0]);
                String[] tk2 = null;
                if(saved == null)
                {
                    tokenMap.put(tk[0], values[i]);
                }
                else
                {
                    // For saved "k:a:b:c:100" and incoming "k:a:b:c:200", 100 >= 200 is false, so
                    // the incoming entry replaces it; equal timestamps keep the saved one.
                    tk2 = saved.split(":");
                    // keep the saved token unless it is malformed or older
                    if(tk2.length == 5 && Long.valueOf(tk2[4]) >= Long.valueOf(tk[4]))
                        continue;

                    tokenMap.put(tk[0], values[i]);
                }
            }
        }

        if(pendingCount == 0)
        {
            if((Integer)syncArgs[0]==0 || (Integer)syncArgs[0]==4)
            {
                String[] mSyncedTokenList = new String[tokenMap.size()];
                int i = 0;
                for(String tokenEntry : tokenMap.values())
                {
                    mSyncedTokenList[i] = tokenEntry;
                    i++;
                }
                dbHandler.savePackages(mSyncedTokenList);
            }

            // The listener gets the sync type with the result and values of the last completion
            // only.
            listener.onResult((Integer)syncArgs[0], result, values);

            Object[] nextJob = null;
            synchronized (jobQueue)
            {
                nextJob = jobQueue.poll();
            }
            if(nextJob != null)
            {
                AppLog.logDebug("SYNC_QUEUE find job !!!");
                // The queued job starts while the syncing flag stays set, so later requests keep
                // queueing.
                startSync(nextJob);
            }
            else
            {
                AppLog.logDebug("SYNC_QUEUE no more job !!!");
                setSyncing(false);
            }
        }
    }
//__________________________
    public final boolean isSyncing()
    {
        synchronized (syncLock)
        {
            return syncStarted;
        }
    }
//__________________________
    public final void setSyncing(boolean on)
    {
        synchronized (syncLock)
        {
            syncStarted = on;
        }
    }
//__________________________
}
