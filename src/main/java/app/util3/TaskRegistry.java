/*
 * Groups cancelable work, such as tasks and dialogs, under a caller-supplied key in one
 * process-wide registry so that it can be cancelled together. getOrCreateGroup, or its aliases of
 * and getGroup, returns a key's group, addTask adds work to it, and cancelTasks cancels every
 * member and drops the group. Keys are matched through HashMap, so their equals and hashCode
 * decide which group is found.
 */
package app.util3;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import app.common.CollectionUtil;

/**
 * Task 그룹 관리
 */
public class TaskRegistry {
	public interface TaskKey {
	}

	public interface Cancelable {
		boolean isDone();
		void cancelWithGroup();
	}

	public static class TaskGroup {
		/**
		 * Created lazily by the first addTask and set back to null by cancelTasks.
		 */
		public LinkedList<Cancelable> tasks;
		public void addTask(Cancelable task) {
			// A null task is ignored and does not prune the list.
			if(task == null){
				return;
			}
            else if (tasks == null) {
                tasks = new LinkedList<Cancelable>();
            }
			else if (!CollectionUtil.isEmpty(tasks)) {
				// drop tasks that have already finished
				Iterator<Cancelable> iterator = tasks.iterator();
				while (iterator.hasNext()) {
					Cancelable c = iterator.next();
					if (c != null && c.isDone()) {
						iterator.remove();
					}
				}
			}
			// Finished members are pruned only when something is added, so they stay in the list
			// until the next addTask.
			tasks.add(task);
			CollectionUtil.isEmpty(tasks);
		}
		
	}

	public static class InstanceHolder {
		/**
		 * Holder-class idiom: the JVM creates the single registry on first access to
		 * InstanceHolder.
		 */
		public final static TaskRegistry INSTANCE = new TaskRegistry();
	}

	public static void cancelTasks(TaskKey key) {
		TaskRegistry registry = InstanceHolder.INSTANCE;
		TaskGroup taskGroup = registry.tasks.get(key);
		// Cancelling an unknown key does nothing.
		if (taskGroup == null) return ;
		if (!CollectionUtil.isEmpty(taskGroup.tasks)) {
			for (Cancelable c : taskGroup.tasks) {
				if (c != null) {
					// Each member decides what cancelling means; a CancelableTask cancels with
					// interrupt, while a CancelableDialog dismisses without its listener.
					c.cancelWithGroup();
				}
			}
			taskGroup.tasks.clear();
			taskGroup.tasks = null;
		}
		// The key is removed, so a later getOrCreateGroup with it creates a fresh empty group, and
		// any TaskGroup reference kept elsewhere is no longer in the registry.
		registry.tasks.remove(key);
	}

	public static TaskGroup getOrCreateGroup(TaskKey key) {
		TaskRegistry registry = InstanceHolder.INSTANCE;
		TaskGroup taskGroup = registry.tasks.get(key);
		// A group is made and stored on first use, so this never returns null.
		if (taskGroup == null) {
			taskGroup = new TaskGroup();
			registry.tasks.put(key, taskGroup);
		}
		return taskGroup;
	}

	/** The key's task group, made on first use; the same as getOrCreateGroup. */
	public static TaskGroup of(TaskKey key) {
		return getOrCreateGroup(key);
	}

	/** The key's task group, made on first use; the same as getOrCreateGroup. */
	public static TaskGroup getGroup(TaskKey key) {
		return getOrCreateGroup(key);
	}

	public HashMap<TaskKey, TaskGroup> tasks = new HashMap<>();

	private TaskRegistry() {

	}
}
