/*
 * Tests the Semaphore's shared and exclusive modes across threads. In each case the test thread
 * holds tokens, and a second thread tries to acquire and then releases at once; a latch shows
 * whether it got through. A thread that holds the semaphore exclusively can also take shared and
 * exclusive tokens, and other threads wait until it has released all of them.
 */
package com.ibm.clio.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SemaphoreTest {

	/** Acquires the semaphore in another thread and counts down once it holds it. */
	private static CountDownLatch acquireInOtherThread(final Semaphore sem, final boolean exclusive) {
		// The other thread counts this down only once it holds the semaphore, then releases at
		// once, so it never stays a holder that could block later steps.
		final CountDownLatch granted = new CountDownLatch(1);
		Thread t = new Thread() {
			public void run() {
				try {
					Object token = exclusive ? sem.acquireExclusive() : sem.acquireShared();
					granted.countDown();
					sem.release(token);
				} catch (InterruptedException e) {
				}
			}
		};
		// A daemon thread, so one still blocked when a test ends does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return granted;
	}

	private static boolean blocked(CountDownLatch granted) throws InterruptedException {
		// Blocked means the thread was not let through within 300 ms.
		return !granted.await(300, TimeUnit.MILLISECONDS);
	}

	private static boolean proceeds(CountDownLatch granted) throws InterruptedException {
		return granted.await(5, TimeUnit.SECONDS);
	}

	@Test(timeout = 20000)
	public void sharedHoldersBlockExclusiveInAnotherThreadUntilReleased() throws Exception {
		Semaphore sem = new Semaphore("test");
		Object token = sem.acquireShared();
		assertTrue(sem.couldShare());
		// The second reader gets in beside this thread's shared token and releases right away, so
		// only the test thread's token can hold back the writer below.
		assertTrue(proceeds(acquireInOtherThread(sem, false)));

		CountDownLatch writer = acquireInOtherThread(sem, true);
		assertTrue(blocked(writer));
		sem.release(token);
		assertTrue(proceeds(writer));
	}

	@Test(timeout = 20000)
	public void exclusiveHolderBlocksOtherThreadsButReentersItself() throws Exception {
		Semaphore sem = new Semaphore("test");
		Object outer = sem.acquireExclusive();
		assertFalse(sem.couldShare());
		// The exclusive holder re-enters in both modes without blocking, though another thread's
		// reader is kept out.
		Object shared = sem.acquireShared();
		Object inner = sem.acquireExclusive();

		CountDownLatch reader = acquireInOtherThread(sem, false);
		assertTrue(blocked(reader));
		// Tokens are released out of acquire order: once outer and shared are gone, inner still
		// holds the semaphore exclusively, so the reader stays blocked.
		sem.release(outer);
		sem.release(shared);
		assertFalse(sem.couldShare());
		assertTrue(blocked(reader));
		sem.release(inner);
		assertTrue(sem.couldShare());
		assertTrue(proceeds(reader));
	}

	@Test(timeout = 20000)
	public void releaseIgnoresNullAndATokenReleasedBefore() throws Exception {
		Semaphore sem = new Semaphore("test");
		sem.release(null);
		Object first = sem.acquireShared();
		sem.release(first);
		Object second = sem.acquireShared();
		assertNotNull(second);
		// Releasing first a second time must not end second's hold, or the writer below would get
		// through.
		sem.release(first);
		sem.release(null);

		CountDownLatch writer = acquireInOtherThread(sem, true);
		assertTrue(blocked(writer));
		sem.release(second);
		assertTrue(proceeds(writer));
	}
}
