package com.qihoo.pdown.taskmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The piece and slice bookkeeping that the HTTP downloads and their resume rest on. */
@RunWith(RobolectricTestRunner.class)
public class PieceMgrTest {

    private static final int SLICE = 16384;

    @Test
    public void rangeWritesCreditWholeSlicesUntilTheShortTail() {
        // 40000 bytes: three slices, the last one 7232 bytes; pieces are one slice each.
        PieceMgr pm = new PieceMgr(1);
        pm.Init();
        assertTrue(pm.SetFileSize(40000));
        assertEquals(3, pm.GetPieceNum());
        assertTrue(pm.InitCID(7, "127.0.0.1", 80));

        long[] fr = new long[1];
        long[] to = new long[1];
        assertTrue(pm.AllocRange(7, fr, to));
        assertEquals(0, fr[0]);
        assertEquals(40000, to[0]);

        assertTrue(pm.WriteRange(7, 0, 10000));
        assertEquals(0, pm.GetDownLength());
        assertTrue(pm.WriteRange(7, 10000, 20000));
        assertEquals(SLICE, pm.GetDownLength());

        // Reaching the end credits the rest, tail included, and ends the range.
        assertFalse(pm.WriteRange(7, 20000, 40000));
        assertEquals(316, pm.getErrcode());
        assertEquals(40000, pm.GetDownLength());

        // The file counts as downloaded only once the disk has checked every piece.
        assertFalse(pm.IsFileDownloaded());
        for (int piece = 0; piece < pm.GetPieceNum(); piece++) {
            assertTrue(pm.SetPieceAvail(piece));
        }
        assertTrue(pm.IsFileDownloaded());

        // A range already written counts as duplicate bytes, not as new ones.
        assertTrue(pm.InitCID(8, "127.0.0.1", 80));
        assertFalse(pm.AllocRange(8, fr, to));
        assertEquals(314, pm.getErrcode());
    }

    @Test
    public void writeAwayFromTheCurrentPositionEndsTheRange() {
        PieceMgr pm = new PieceMgr(4);
        pm.Init();
        pm.SetFileSize(40000);
        pm.InitCID(7, "127.0.0.1", 80);
        long[] fr = new long[1];
        long[] to = new long[1];
        assertTrue(pm.AllocRange(7, fr, to));
        assertTrue(pm.WriteRange(7, 0, 10000));

        assertFalse(pm.WriteRange(7, 30000, 35000));
        assertEquals(315, pm.getErrcode());
        assertFalse(pm.WriteRange(7, 10000, 20000));
        assertEquals(307, pm.getErrcode());
        assertEquals(0, pm.GetDownLength());
    }

    @Test
    public void restoredSlicesAreCountedAndSkipped() {
        // 100000 bytes: seven slices, the last one 1696 bytes.
        PieceMgr pm = new PieceMgr(2);
        pm.Init();
        pm.SetFileSize(100000);

        // Slices 0, 1, 2 and the tail 6 were already on disk.
        assertTrue(pm.RestoreBitfield(new byte[]{(byte) 0xE2}, 0, 1));
        assertEquals(3L * SLICE + 1696, pm.GetRestoreLength());
        assertFalse(pm.RestoreBitfield(new byte[]{0, 0}, 0, 2));
        assertEquals(311, pm.getErrcode());

        pm.InitCID(5, "127.0.0.1", 80);
        long[] fr = new long[1];
        long[] to = new long[1];
        assertTrue(pm.AllocRange(5, fr, to));
        assertEquals(3L * SLICE, fr[0]);
        assertEquals(6L * SLICE, to[0]);
    }

    @Test
    public void secondConnectionTakesTheBackHalfOfABusyRange() {
        // Ten slices, all handed to the first connection.
        PieceMgr pm = new PieceMgr(3);
        pm.Init();
        pm.SetFileSize(10L * SLICE);
        pm.InitCID(1, "127.0.0.1", 80);
        pm.InitCID(2, "127.0.0.1", 80);
        long[] fr = new long[1];
        long[] to = new long[1];
        assertTrue(pm.AllocRange(1, fr, to));
        assertEquals(0, fr[0]);
        assertEquals(10L * SLICE, to[0]);

        assertTrue(pm.AllocRange(2, fr, to));
        assertEquals(5L * SLICE, fr[0]);
        assertEquals(10L * SLICE, to[0]);

        // A connection that already has a range gets no second one.
        assertFalse(pm.AllocRange(2, fr, to));
        assertEquals(307, pm.getErrcode());
    }

    @Test
    public void peerSliceWrittenInPartsCountsWhole() {
        // A peer met before the size is known gets no slice yet.
        PieceMgr pm = new PieceMgr(5);
        pm.Init();
        assertTrue(pm.InitCID(9, "127.0.0.1", 6000, new byte[]{(byte) 0xE0}, 1, eP2pType.eP2pTypeTcp, 54));
        int[] piece = new int[1];
        int[] begin = new int[1];
        int[] end = new int[1];
        assertFalse(pm.AllocSlice(9, piece, begin, end));

        // 40000 bytes; the slice it is then given arrives in two parts and counts once, whole.
        assertTrue(pm.SetFileSize(40000));
        assertTrue(pm.AllocSlice(9, piece, begin, end));
        int mid = (begin[0] + end[0]) / 2;
        assertTrue(pm.WriteSlice(9, piece[0], begin[0], mid));
        assertFalse(pm.WriteSlice(9, piece[0], mid, end[0]));
        assertEquals(end[0] - begin[0], pm.GetDownLength());
    }
}
