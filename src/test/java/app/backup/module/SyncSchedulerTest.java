package app.backup.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** Phone data modules (backup, restore) run one at a time through the manager's scheduler. */
@RunWith(RobolectricTestRunner.class)
public class SyncSchedulerTest {

    /** A module that runs until it is told to stop, as BackupTask and RestoreQueueTask do. */
    static class Module extends BaseModule {
        final List<String> log;
        boolean running;
        Module(int type, List<String> log) {
            super(type, new ArrayList<>());
            this.log = log;
        }
        @Override public void updateItems(List<com.skt.prod.cloud.model.PhoneData.Item> items) {
            running = true;
            log.add("start " + type);
        }
        @Override public boolean isRunning() { return running; }
        @Override public void execute() { log.add("stop " + type); }
    }

    @Test
    public void aSecondModuleStopsTheFirstAndStartsWhenItEnds() {
        SyncScheduler scheduler = ((PhoneDataManager) PhoneDataManager.getInstance()).syncScheduler;
        List<String> log = new ArrayList<>();
        Module backup = new Module(0, log);
        Module restore = new Module(1, log);

        scheduler.startModule(backup);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertTrue(scheduler.isModuleRunning(0));
        assertFalse(scheduler.isModuleRunning(1));

        scheduler.startModule(restore);         // waits for the running one, which is asked to stop
        assertEquals(List.of("start 0", "stop 0"), log);
        scheduler.cancelModule(1);              // not the running type: nothing happens
        assertEquals(2, log.size());

        backup.running = false;
        scheduler.onModuleFinished(backup);
        assertEquals(List.of("start 0", "stop 0", "start 1"), log);
        assertSame(restore, scheduler.currentModule);
        assertTrue(scheduler.isModuleRunning(1));

        scheduler.cancelModule(1);
        assertEquals("stop 1", log.get(3));
        restore.running = false;
        scheduler.onModuleFinished(restore);
        assertFalse(scheduler.isModuleRunning(1));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(lock.isHeld());
    }
}
