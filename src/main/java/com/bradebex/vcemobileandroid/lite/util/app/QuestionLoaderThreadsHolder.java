/*
 * Process-wide registry of question-loading threads keyed by an int number. Each add first drops
 * threads that have stopped running, then stores the new thread, replacing any entry with the same
 * number. It then gives the thread whose key equals priorityNumber maximum priority and every
 * other tracked thread minimum priority. Finally it starts the new thread.
 */
package com.bradebex.vcemobileandroid.lite.util.app;

import android.util.SparseArray;

public class QuestionLoaderThreadsHolder {

    private static volatile QuestionLoaderThreadsHolder instance = null;
    private final SparseArray<Thread> threads;

    private QuestionLoaderThreadsHolder() {
        threads = new SparseArray<>();
    }

    public static QuestionLoaderThreadsHolder getInstance() {
        // double-check locking
        QuestionLoaderThreadsHolder localInstance = instance;
        if (localInstance == null) {
            synchronized (QuestionLoaderThreadsHolder.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new QuestionLoaderThreadsHolder();
                }
            }
        }
        return localInstance;
    }

    public void add(int threadNumber, Thread thread, int priorityNumber) {
        clearCompletedThreads();

        threads.put(threadNumber, thread);

        // Runs before start so the new thread already has its priority when it begins. If no key
        // equals priorityNumber, every tracked thread ends at minimum priority.
        updatePriorities(priorityNumber);
        // The thread must not have been started before; a second start throws
        // IllegalThreadStateException.
        thread.start();
    }

    private void clearCompletedThreads() {
        // Walks from the last index down, so removing an entry does not shift the indices still to
        // be visited.
        int i = threads.size() - 1;
        while (i >= 0) {
            Thread thread = threads.valueAt(i);
            if (!thread.isAlive()) {
                threads.remove(threads.keyAt(i));
            }
            i--;
        }
    }

    private void updatePriorities(int priorityNumber) {
        int i = threads.size() - 1;
        while (i >= 0) {
            int key = threads.keyAt(i);
            Thread thread = threads.get(key);
            thread.setPriority(key == priorityNumber ? Thread.MAX_PRIORITY : Thread.MIN_PRIORITY);
            i--;
        }
    }
}
