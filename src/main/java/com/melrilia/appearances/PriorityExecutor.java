/*
 * Runs Prioritizable tasks on a thread pool whose queue hands out the task with the largest
 * priority value first. Every constructor builds the same queue, which starts with capacity 10 and
 * grows as needed. Up to maximumPoolSize threads run at once, all of them core threads, since the
 * unbounded queue never makes the pool start more than its core ones; idle threads end after 60
 * seconds. execute also drops an equal task that is still waiting, so a repeated request replaces
 * the old one and takes the new one's place in the order.
 */
package com.melrilia.appearances;

import android.util.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {

	private final String TAG = getClass().getSimpleName();
	
	public interface Prioritizable extends Runnable {
		public long getPriority();
	}
	
	public PriorityExecutor(int maximumPoolSize, RejectedExecutionHandler handler) {
		super(maximumPoolSize, maximumPoolSize, 60, TimeUnit.SECONDS,
			new PriorityBlockingQueue<Runnable>(10, new PriorityTaskComparator()),
			handler);
		allowCoreThreadTimeOut(true);
	}
	
	public PriorityExecutor(int maximumPoolSize, ThreadFactory threadFactory) {
		super(maximumPoolSize, maximumPoolSize, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(10, new PriorityTaskComparator()),
				threadFactory);
		allowCoreThreadTimeOut(true);
	}
	
	public PriorityExecutor(int maximumPoolSize, ThreadFactory threadFactory,
			RejectedExecutionHandler handler) {
		super(maximumPoolSize, maximumPoolSize, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(10, new PriorityTaskComparator()),
				threadFactory, handler);
		allowCoreThreadTimeOut(true);
	}
	
	public PriorityExecutor(int maximumPoolSize) {
		super(maximumPoolSize, maximumPoolSize, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(10, new PriorityTaskComparator()));
		allowCoreThreadTimeOut(true);
	}
	
	public PriorityExecutor() {
		this(1);
	}
	
	public PriorityExecutor(ThreadFactory threadFactory) {
		this(1, threadFactory);
	}
	
	public PriorityExecutor(RejectedExecutionHandler handler) {
		this(1, handler);
	}
	
	public PriorityExecutor(ThreadFactory threadFactory,
			RejectedExecutionHandler handler) {
		this(1, threadFactory, handler);
	}
	
	@Override
	public void execute(Runnable runnable) {
		// Only tasks still waiting are checked; an equal task that is already running is not
		// affected, and the new one is queued as well.
		BlockingQueue<Runnable> queue = super.getQueue();
		if (queue.contains(runnable)) {
			Log.d(TAG, "Task is already queued. ");
			Iterator<Runnable> iterator = queue.iterator();
			while (iterator.hasNext()) {
				// Every queued item must be Prioritizable, or this cast and the comparator throw
				// ClassCastException.
				Prioritizable object = (Prioritizable) iterator.next();
				if (object.equals(runnable)) {
					iterator.remove();
					
					Log.d(TAG, "Removed old task from queue. ");
					
					break;
				}
			}
		}
		super.execute(runnable);
	}

	private static class PriorityTaskComparator implements Comparator<Runnable> {
		@Override
		public int compare(Runnable object1, Runnable object2) {
			long object1Priority = ((Prioritizable)object1).getPriority();
			long object2Priority = ((Prioritizable)object2).getPriority();
			
			// The larger priority sorts first. For tasks created at times 1000 and 2000,
			// compare(1000, 2000) is 1, so the task from 2000 runs first. The method never returns
			// 0.
			return object1Priority < object2Priority ? 1 : -1;
		}
	}
}
