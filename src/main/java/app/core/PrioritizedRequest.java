/*
 * Runs a Request as a FutureTask yielding a Message, ordered by the requests' comparePriority;
 * compareTo casts, so other argument types throw.
 */
package app.core;

import android.os.Message;

import java.util.concurrent.FutureTask;

class PrioritizedRequest extends FutureTask<Message> implements Comparable {

	private Request request;

	public int compareTo(Object o) {
		return comparePriority((PrioritizedRequest) o);
	}

	public PrioritizedRequest(Request r) {
		super(r);
		request = r;
	}

	public int comparePriority(PrioritizedRequest other) {
		return request.comparePriority(other.request);
	}
}
