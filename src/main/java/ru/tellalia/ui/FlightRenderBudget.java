/*
 * Computes a render-distance cap in chunks from a base of 8, 12 or 16 chosen by maximum heap. Heap
 * use of 85% or 92% lowers the cap to 8 or 6, and that lower cap is held for 600 ticks after
 * pressure ends. While flying the cap is at most 10.
 */
package ru.tellalia.ui;

final class FlightRenderBudget {
    private int heldLimit = 32;
    private long holdUntil;

    int limit(long maxHeap, long usedHeap, boolean flying, long tick) {
        final long gib = 1L << 30;
        int base = maxHeap < 3 * gib ? 8 : maxHeap < 5 * gib ? 12 : 16;
        int pressure = usedHeap >= maxHeap * 0.92 ? 6 : usedHeap >= maxHeap * 0.85 ? 8 : base;
        // Keep a pressure-induced limit for a while before returning to the base limit
        if (pressure < base) {
            heldLimit = Math.min(heldLimit, pressure);
            holdUntil = tick + 600;
        } else if (tick >= holdUntil) {
            heldLimit = base;
        }
        return Math.min(Math.min(base, flying ? 10 : base), heldLimit);
    }
}
