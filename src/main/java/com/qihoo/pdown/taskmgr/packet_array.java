/*
 * Maps 16-bit sequence numbers to slots by masking with capacity minus one. Sequences that differ
 * by a multiple of the capacity share a slot, so callers must keep the live window smaller than
 * size().
 */
package com.qihoo.pdown.taskmgr;

/**
 * 以 16 位序号为下标的环形缓冲区，容量为 2 的幂，按需扩大。
 */
public class packet_array {
    private Object[] m_elements = new Object[16];
    private int m_mask = 15;

    public Object get(int seq) {
        return m_elements[seq & m_mask];
    }

    public void put(int seq, Object item) {
        m_elements[seq & m_mask] = item;
    }

    /** 容量至少能同时放下以 item 结尾的 index 个序号 */
    public void ensure_size(int item, int index) {
        if (index > m_mask) {
            grow(item, index);
        }
    }

    public int size() {
        return m_mask + 1;
    }

    /**
     * Re-homes the old slots on the assumption that they held the sequences ending at item. With
     * capacity 16, item 100 and index 20, the size doubles to 32 and sequences 80 to 95 are copied
     * to their new slots.
     */
    private void grow(int item, int index) {
        int size = m_mask + 1;
        while (index >= size) {
            size <<= 1;
        }
        Object[] buf = new Object[size];
        int mask = size - 1;
        for (int i = 0; i <= m_mask; i++) {
            int seq = item - index + i;
            buf[seq & mask] = get(seq);
        }
        m_elements = buf;
        m_mask = mask;
    }
}
