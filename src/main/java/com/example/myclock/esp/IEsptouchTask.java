/*
 * Contract for a cancellable task that returns one result or a list for an expected count, and
 * reports each added result to a listener.
 */
package com.example.myclock.esp;

import java.util.List;

public abstract interface IEsptouchTask {

	public abstract void setEsptouchListener(IEsptouchListener l);

	public abstract boolean isCancelled();

	public abstract void interrupt();

	public abstract IEsptouchResult executeForResult() throws RuntimeException;

	public abstract List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException;
}
