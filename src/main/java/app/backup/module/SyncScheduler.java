/*
 * Runs backup modules strictly one at a time. startModule either makes a module current or, while
 * another module is running, appends it to a FIFO queue; onModuleFinished starts the next queued
 * module. A wake lock is held from the first start until the queue runs empty, and backupDir is
 * cleared after each module.
 */
package app.backup.module;

import android.os.PowerManager;
import android.util.Log;

import app.cloud.dao.PhoneDataDAO;
import app.cloud.phone.PhoneApi;
import app.util.Utilities;
import app.util2.FileUtils;
import app.util2.Logger;
import app.di.activities.MarketBannerSource;

import java.util.LinkedList;

/**
 * 모듈을 하나씩 실행하고, 이전 모듈이 실행 중이면 대기열에 넣음.
 */
public class SyncScheduler implements SyncSchedulable {
    public final ModuleObserver clinkApi;
    public final MarketBannerSource syncSettings;
    public final PhoneDataDAO dataSource;
    public PhoneApi restoreApi;

    public SyncScheduler(ModuleObserver clinkApi, PhoneDataDAO dataSource, PhoneApi restoreApi, MarketBannerSource settings) {
        this.clinkApi = clinkApi;
        this.dataSource = dataSource;
        this.restoreApi = restoreApi;
        this.syncSettings = settings;
    }


    /**
     * 주어진 타입의 모듈이 작업 중인지 확인.
     */
    public boolean isModuleRunning(int moduleType) {
        return currentModule != null && currentModule.type == moduleType && currentModule.isRunning();
    }


    public BaseModule currentModule;

    public PowerManager.WakeLock wakeLock;
    public LinkedList<BaseModule> pendingModules = new LinkedList<BaseModule>();

    public void onModuleFinished(BaseModule module) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("PhoneDataSyncModule", "Finished. module : " + module);
        }

        // Clearing currentModule first lets startModule below run the pending module at once
        // instead of queueing it again.
        currentModule = null;

        FileUtils.clearDirectory(PhoneDataManager.backupDir);

        if (!pendingModules.isEmpty()) {
            BaseModule pendingModule;

            pendingModule = pendingModules.poll();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("PhoneDataSyncModule", "Starting pended module: " + pendingModule);
            }

            startModule(pendingModule);
        } else {
            Utilities.releaseWakeLock(wakeLock);
        }
    }

    public final void startModule(BaseModule module) {
        // While the current module runs, it is told to execute again and the new module waits in
        // pendingModules; a current module that has stopped running is simply replaced.
        if (currentModule != null && currentModule.isRunning()) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("PhoneDataSyncModule", "[startModule] previous module has not finished");
            }
            currentModule.execute();
            pendingModules.add(module);
            return;
        }

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("PhoneDataSyncModule", "Starting module: " + module);
        }

        // Releasing the old lock before acquiring a new one leaves only the newest lock referenced
        // by this scheduler.
        Utilities.releaseWakeLock(wakeLock);
        wakeLock = Utilities.acquireWakeLock("PhoneDataSyncModule");

        currentModule = module;
        currentModule.updateItems(currentModule.items);
    }

    public void cancelModule(int moduleType) {
        if (currentModule == null)
            return;
        // With no current module or a type mismatch, nothing changes; queued modules of that type
        // are not touched.
        if (currentModule.type == moduleType)
            currentModule.execute();
    }
}
