/*
 * Runs DownloadThread end to end against StandInServer in a temporary folder. Each test builds a
 * DlInfo for a served URL and runs the thread on the test thread with a RecordingDelegate, then
 * checks the final status, the bytes on disk and the order of the delegate callbacks. The delegate
 * supplies the save path and file name. Through pauseAfterBytes it can also pause a run from its
 * progress callback. The cases are a full download, a pause that a second thread resumes from the
 * slice bitmap left beside the temporary file, a 404, a save path that is a file, and pdown links
 * checked against a hash built from per-piece SHA-1s.
 */
package com.qihoo360.mobilesafe.apullsdk.download.dllib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.pdown.taskmgr.Task;
import com.qihoo.pdown.uitls.Base;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.DlDelegate;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.DlInfo;
import com.qihoo360.mobilesafe.apullsdk.download.dllib.StopRequest;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;
import standin.files.FileRoutes;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

    /**
     * A fresh directory per test, so the ".temp" and ".temp!" files of one test never meet another
     * test's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        // Started once for the class; later tests call start() again only to reach the same
        // server's request log.
        StandInServer.start();
    }

    /** Records the callbacks in order; optionally pauses the download once some bytes are in. */
    static class RecordingDelegate implements DlDelegate {
        /**
         * Synchronized because callbacks may be appended from threads other than the test's, while
         * the test reads the list afterwards by index and by indexOf.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final String dir;
        final String name;
        /**
         * -1 turns pausing off. Any value of 0 or more pauses on the first progress report whose
         * downloaded size is strictly greater, e.g. 200 * 1024 pauses once more than 204800 bytes
         * are in.
         */
        long pauseAfterBytes = -1;
        long totalSize;
        String succeededPath;

        RecordingDelegate(String dir, String name) {
            this.dir = dir;
            this.name = name;
        }

        @Override public void onInit(DlInfo info) { calls.add("onInit"); }
        /**
         * Whatever path is returned here is used as the save directory; returning an existing
         * plain file is how failuresEndInFailedState forces the StopRequest.
         */
        @Override public String getSavePath(DlInfo info) throws StopRequest { calls.add("getSavePath"); return dir; }
        @Override public String getSaveFileName(DlInfo info) throws StopRequest { calls.add("getSaveFileName"); return name; }
        @Override public void onStartDownload(DlInfo info) { calls.add("onStartDownload"); }
        /**
         * Not recorded, so the call list holds only lifecycle callbacks and its last two entries
         * stay onStatusChanged and onExit.
         */
        @Override public String getUserAgent(DlInfo info, String url) { return "pdown-test"; }
        @Override public void onServerResponsed(DlInfo info, String contentType, long size) {
            calls.add("onServerResponsed");
            totalSize = size;
        }
        @Override public void onProgressChanged(DlInfo info) {
            calls.add("onProgressChanged");
            if (pauseAfterBytes >= 0 && info.getDownloadedFileSize() > pauseAfterBytes) {
                // Pausing through the DlInfo's control flag makes the running thread end in
                // STATUS_PAUSED instead of finishing.
                info.setDownloadControl(DlInfo.CONTROL_PAUSE);
            }
        }
        @Override public void onDownloadSucceed(DlInfo info, String path) {
            calls.add("onDownloadSucceed");
            succeededPath = path;
        }
        @Override public void onStatusChanged(DlInfo info, boolean isFinal) { calls.add("onStatusChanged"); }
        @Override public void onExit(DlInfo info) { calls.add("onExit"); }
    }

    @Test
    public void downloadsServedFileToDisk() throws Exception {
        String name = "app.apk";
        DlInfo info = new DlInfo(FileRoutes.url(name));
        RecordingDelegate delegate = new RecordingDelegate(tmp.getRoot().getAbsolutePath(), name);

        // run() is called directly, so the download has ended by the time the assertions below
        // execute.
        new DownloadThread(RuntimeEnvironment.getApplication(), info, delegate, 2).run();

        // The error info is the assertion message, so a failure prints the engine's reason.
        assertEquals(info.getErrorInfo(), DlInfo.STATUS_SUCCESS, info.getDownloadStatus());
        assertEquals(FileRoutes.size(name), delegate.totalSize);
        assertEquals(FileRoutes.size(name), info.getDownloadedFileSize());
        assertTrue(info.getDownloadSpeed() > 0);
        File saved = new File(tmp.getRoot(), name);
        assertEquals(saved.getAbsolutePath(), delegate.succeededPath);
        assertArrayEquals(FileRoutes.content(name), Files.readAllBytes(saved.toPath()));
        // After success only the final file remains; the ".temp" working file is gone.
        assertFalse(new File(tmp.getRoot(), name + ".temp").exists());
        assertEquals("onInit", delegate.calls.get(0));
        assertTrue(delegate.calls.contains("onProgressChanged"));
        assertTrue(delegate.calls.indexOf("onServerResponsed") < delegate.calls.indexOf("onDownloadSucceed"));
        assertEquals("onStatusChanged", delegate.calls.get(delegate.calls.size() - 2));
        assertEquals("onExit", delegate.calls.get(delegate.calls.size() - 1));
    }

    @Test
    public void stoppedDownloadResumesFromBytesOnDisk() throws Exception {
        String name = "slow-app.apk";
        int size = FileRoutes.size(name);
        DlInfo info = new DlInfo(FileRoutes.url(name));
        RecordingDelegate delegate = new RecordingDelegate(tmp.getRoot().getAbsolutePath(), name);
        // Pauses the first run partway, leaving some bytes on disk and the rest still to fetch.
        delegate.pauseAfterBytes = 200 * 1024;
        DownloadThread first = new DownloadThread(RuntimeEnvironment.getApplication(), info, delegate, 2);
        first.run();

        assertEquals(DlInfo.STATUS_PAUSED, info.getDownloadStatus());
        long partial = info.getDownloadedFileSize();
        assertTrue("partial " + partial, partial > 0 && partial < size);
        assertFalse(new File(tmp.getRoot(), name).exists());
        assertFalse(delegate.calls.contains("onDownloadSucceed"));

        // The disk manager flushes queued writes once a second; then dropping the engine task
        // keeps the temporary file and writes its slice bitmap, so a new task starts from what is
        // on disk.
        Thread.sleep(1500);
        first.deleteTask(false);
        // The slice bitmap is written asynchronously after deleteTask. The loop waits up to 100 ×
        // 50 ms = 5 s for it to become non-empty.
        File bitmap = new File(tmp.getRoot(), name + ".temp!");
        for (int i = 0; i < 100 && bitmap.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(bitmap.length() > 0);

        // Base.sumDownLen is a process-wide received-byte counter, so the difference across the
        // second run is what that run fetched.
        long receivedBefore = Base.sumDownLen;
        delegate.pauseAfterBytes = -1;
        // The same DlInfo still carries the pause control set by the delegate; without resetting
        // it the second run would stop again.
        info.setDownloadControl(DlInfo.CONTROL_RUN);
        new DownloadThread(RuntimeEnvironment.getApplication(), info, delegate, 2).run();

        assertEquals(info.getErrorInfo(), DlInfo.STATUS_SUCCESS, info.getDownloadStatus());
        long receivedAgain = Base.sumDownLen - receivedBefore;
        // Fetching fewer than size minus one 16384-byte slice shows at least one whole slice was
        // taken from disk rather than downloaded again.
        assertTrue("fetched again " + receivedAgain, receivedAgain > 0 && receivedAgain < size - 16384);
        assertArrayEquals(FileRoutes.content(name), Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
        // Once the resumed download succeeds, the bitmap file is removed too.
        assertFalse(bitmap.exists());
    }

    @Test
    public void failuresEndInFailedState() throws Exception {
        // A URL the server answers with 404: the engine gives up and the status is its reason
        // negated.
        DlInfo missing = new DlInfo("http://" + FileRoutes.FILE_HOST + "/files/missing.apk");
        RecordingDelegate delegate = new RecordingDelegate(tmp.getRoot().getAbsolutePath(), "missing.apk");
        new DownloadThread(RuntimeEnvironment.getApplication(), missing, delegate, 2).run();

        // Only the sign of the status is checked here; the reason itself is read from the error
        // info.
        assertTrue("status " + missing.getDownloadStatus(), missing.getDownloadStatus() < 0);
        assertTrue(missing.getErrorInfo(), missing.getErrorInfo().contains("FStatus|2"));
        assertFalse(delegate.calls.contains("onDownloadSucceed"));
        assertFalse(new File(tmp.getRoot(), "missing.apk").exists());
        assertEquals("onExit", delegate.calls.get(delegate.calls.size() - 1));

        // A save path that cannot be made stops the download through StopRequest before any
        // request is sent.
        File blocker = tmp.newFile("not-a-dir");
        DlInfo blocked = new DlInfo(FileRoutes.url("small.apk"));
        RecordingDelegate blockedDelegate = new RecordingDelegate(blocker.getAbsolutePath(), "small.apk");
        // Recorded before the run so the later equality shows the blocked run sent no request at
        // all.
        int requests = StandInServer.start().requests().size();
        new DownloadThread(RuntimeEnvironment.getApplication(), blocked, blockedDelegate, 2).run();

        // A StopRequest from the delegate ends in STATUS_UNKNOWN_ERROR, with the request's code at
        // the head of the error info.
        assertEquals(DlInfo.STATUS_UNKNOWN_ERROR, blocked.getDownloadStatus());
        assertTrue(blocked.getErrorInfo(), blocked.getErrorInfo().startsWith("StopRequest(491)"));
        assertFalse(blockedDelegate.calls.contains("onStartDownload"));
        assertEquals(requests, StandInServer.start().requests().size());
        assertEquals("onExit", blockedDelegate.calls.get(blockedDelegate.calls.size() - 1));
    }

    @Test
    public void pdownLinkIsCheckedAgainstItsFileHash() throws Exception {
        String name = "small.apk";
        byte[] content = FileRoutes.content(name);
        // The file hash is SHA-1 over the SHA-1 of each 16 KiB piece.
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        // Pieces are 16384 bytes except the last. A 40000-byte file would digest pieces of 16384,
        // 16384 and 7232 bytes, each SHA-1 fed into the outer digest in order.
        for (int off = 0; off < content.length; off += 16384) {
            MessageDigest piece = MessageDigest.getInstance("SHA-1");
            piece.update(content, off, Math.min(16384, content.length - off));
            all.update(piece.digest());
        }
        String hash = Base.bytesToHexString(all.digest());

        // The link carries the hex hash, the exact length and the HTTP URL, separated by "|".
        DlInfo good = new DlInfo("pdown://" + hash + "|" + content.length + "|5|" + FileRoutes.url(name));
        RecordingDelegate delegate = new RecordingDelegate(tmp.newFolder("good").getAbsolutePath(), name);
        new DownloadThread(RuntimeEnvironment.getApplication(), good, delegate, 2).run();
        assertEquals(good.getErrorInfo(), DlInfo.STATUS_SUCCESS, good.getDownloadStatus());
        assertArrayEquals(content, Files.readAllBytes(new File(delegate.dir, name).toPath()));

        // Changes only the first hex digit, so the wrong hash has the same length and form and
        // fails only the hash check.
        String wrong = (hash.charAt(0) == '0' ? "1" : "0") + hash.substring(1);
        DlInfo bad = new DlInfo("pdown://" + wrong + "|" + content.length + "|5|" + FileRoutes.url(name));
        delegate = new RecordingDelegate(tmp.newFolder("bad").getAbsolutePath(), name);
        new DownloadThread(RuntimeEnvironment.getApplication(), bad, delegate, 2).run();
        assertTrue(bad.getErrorInfo(), bad.getErrorInfo().contains("FStatus|2,"));
        assertTrue(bad.getErrorInfo(), bad.getErrorInfo().contains("ErrorType|" + Task.TASK_ERROR_DISK_FILEHASH + ","));
        assertFalse(delegate.calls.contains("onDownloadSucceed"));
        // A hash mismatch leaves no file under the final name.
        assertFalse(new File(delegate.dir, name).exists());
    }
}
