/*
 * Message queue between producer and consumer threads, built on a bounded LinkedBlockingDeque.
 * Both insert methods block while the deque is full. Fetch either polls at once or waits up to a
 * timeout.
 */
package com.qihoo.pdown.uitls;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 有容量上限的同步消息队列：生产者从尾部（或头部插队）放入，消费者带超时取出。
 * 队列满时放入方阻塞，直到有空位。
 */
public class QHSynQueue {
    private final LinkedBlockingDeque<Object> m_deque;

    public QHSynQueue(int maxLen) {
        // maxLen must be positive, or the deque constructor throws IllegalArgumentException.
        m_deque = new LinkedBlockingDeque<Object>(maxLen);
    }

    public void InserTail(Object obj) throws InterruptedException {
        m_deque.putLast(obj);
    }

    public void InsertHead(Object obj) throws InterruptedException {
        // Puts the message at the front, so it is fetched before everything already queued.
        m_deque.putFirst(obj);
    }

    /** 取出队头，最多等 timeout 毫秒；0 表示不等待。没有消息时返回 null */
    public Object Fetch(long timeout) throws InterruptedException {
        // The deque rejects null elements, so a null result always means nothing was available in
        // time.
        if (timeout <= 0) {
            return m_deque.pollFirst();
        }
        return m_deque.pollFirst(timeout, TimeUnit.MILLISECONDS);
    }

    public int getDequeSize() throws InterruptedException {
        return m_deque.size();
    }
}
