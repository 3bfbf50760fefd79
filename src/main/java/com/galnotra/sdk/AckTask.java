/*
 * Runnable that marks one message as failed in its owning channel's event store.
 */
package com.galnotra.sdk;

final class AckTask implements Runnable {

	final TicketChannel owner;
	final long messageId;

	AckTask(TicketChannel owner, long messageId) {
		this.owner = owner;
		this.messageId = messageId;
	}

	@Override
	public final void run() {
		owner.messageStore.markFailed(messageId);
	}
}
