package com.galnotra.sdk;

import android.content.Context;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

/**
 * A helper class contains a delayed queue
 */
public abstract class DelayedWorker<T> implements Runnable {

	/**
	 * Items leave the queue only once their delay has expired. Items with equal delays have no
	 * guaranteed order.
	 */
	private final DelayQueue<DelayedItem<T>> queue = new DelayQueue<>();
	private final Context context;

	public DelayedWorker(Context context) {
		this.context = context;
	}

	protected abstract void runLoop();

	/**
	 * Enqueues a elem to DelayQueue
	 *
	 * @param elem  elem to enqueue
	 * @param delay the delay, in milliseconds
	 */
	public final void enqueue(T elem, long delay) {
		DelayedItem<T> delayedItem = new DelayedItem<>(elem, delay, TimeUnit.MILLISECONDS);
		queue.offer(delayedItem);
	}

	/**
	 * Blocks until an item expires and throws InterruptedException when the thread is interrupted.
	 */
	protected final T takeNext() throws InterruptedException {
		final DelayedItem<T> item = queue.take();
		return item.getValue();
	}

	@Override
	public void run() {
		// The thread ends when runLoop returns.
		runLoop();
	}
}
