package com.galnotra.sdk;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A helper class that can be put into a delay queue
 *
 * @param <T> Value type
 */
public final class DelayedItem<T> implements Delayed {

	private final T value;
	/**
	 * Absolute wall-clock time in ms, so changing the system clock shifts the remaining delay.
	 */
	private final long expireTime;

	/**
	 * Constructs a new instance
	 *
	 * @param value    the wrapped value
	 * @param duration the duration
	 * @param unit     the duration time unit
	 */
	public DelayedItem(T value, long duration, TimeUnit unit) {
		this.value = value;
		// For example, 2 seconds gives now() + 2000.
		this.expireTime = now() + TimeUnit.MILLISECONDS.convert(duration, unit);
	}

	/**
	 * Returns the sign of the difference rather than casting the long to int, which could
	 * overflow.
	 */
	private int compareDelay(Delayed other) {
		long diff = getDelay(TimeUnit.MILLISECONDS) - other.getDelay(TimeUnit.MILLISECONDS);
		if (diff == 0)
			return 0;
		if (diff < 0)
			return -1;
		return 1;
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Gets the wrapped value
	 *
	 * @return The wrapped value
	 */
	public final T getValue() {
		return value;
	}

	@Override
	public final int compareTo(Delayed o) {
		return compareDelay(o);
	}

	@Override
	public final long getDelay(TimeUnit unit) {
		// Zero or negative once expired, which is when DelayQueue hands the item out.
		return unit.convert(expireTime - now(), TimeUnit.MILLISECONDS);
	}
}
