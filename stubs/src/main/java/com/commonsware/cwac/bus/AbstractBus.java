/*
 * Stand-in for CommonsWare's message bus (com.commonsware.cwac.bus.AbstractBus), which no registry
 * serves; written from the app's callers. Receivers register under a filter; send hands a message
 * to every receiver whose filter the subclass's Strategy matches, on the sending thread.
 */
package com.commonsware.cwac.bus;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractBus<M, F, S extends AbstractBus.Strategy<M, F>> {

	public interface Strategy<M, F> {
		boolean isMatch(M message, F filter);
	}

	public interface Receiver<M> {
		void onReceive(M message);
	}

	private S strategy;
	private final CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<Registration>();

	protected void setStrategy(S strategy) {
		this.strategy = strategy;
	}

	public void register(F filter, Receiver<M> receiver) {
		registrations.add(new Registration(filter, receiver));
	}

	public void unregister(Receiver<M> receiver) {
		for (Registration registration : registrations) {
			if (registration.receiver == receiver) {
				registrations.remove(registration);
			}
		}
	}

	public void send(M message) {
		for (Registration registration : registrations) {
			if (strategy.isMatch(message, registration.filter)) {
				registration.receiver.onReceive(message);
			}
		}
	}

	private class Registration {
		final F filter;
		final Receiver<M> receiver;

		Registration(F filter, Receiver<M> receiver) {
			this.filter = filter;
			this.receiver = receiver;
		}
	}
}
