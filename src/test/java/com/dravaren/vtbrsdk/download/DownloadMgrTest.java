/*
 * Tests DownloadMgr, NewDownloader and ZipUtils against the CloudServer from TestHost and against
 * local HttpServers that each misbehave in one way. The test is the download listener and records
 * each callback as a short event string in a CopyOnWriteArrayList, which the callbacks write while
 * the test reads it through Reading.await. Progress is recorded once per id so the event order
 * stays fixed, and atUnzip lets a test act at the moment unzipping begins.
 */
package com.dravaren.vtbrsdk.download;

import android.app.Application;

import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;
import com.dravaren.vtbrsdk.utils.PathUtils;
import com.mitanex.readingBook.Reading;
import com.mitanex.readingBook.TestHost;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import cloudstub.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** A book package fetched in ranges by several threads, unzipped into the book folder; failures reported. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMgrTest implements IVTDownloadListener {
    private CloudServer server;
    private Application app;
    private DownloadMgr downloads;
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Run from onUnzipStart when set; only one test sets it.
     */
    private Runnable atUnzip;

    @Before
    public void setUp() {
        server = TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        downloads = new DownloadMgr(app, this);
    }

    @Test
    public void everyRangeIsWrittenToItsLastByteAndTheBookIsUnzippedIntoItsFolder() throws Exception {
        // The real package bytes, used by the local servers below.
        byte[] zip = fetch(server.baseUrl() + "download/1001.zip");
        // a server whose answers end in a separate piece: the last byte of each range comes 100 ms later
        HttpServer trickle = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool serves the ranges of several threads at once, so one range's 100 ms pause
        // doesn't hold up the others.
        trickle.setExecutor(Executors.newCachedThreadPool());
        trickle.createContext("/", ex -> {
            // Without a Range header getFirst gives null, String.valueOf turns it into the string
            // null, and the pattern doesn't match.
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            int a = m.matches() ? Integer.parseInt(m.group(1)) : 0;
            // The range end is clamped to the file: for a 5000-byte zip, bytes=4096-8191 gives
            // 4096 to 4999, 904 bytes.
            int b = m.matches() ? Math.min(Integer.parseInt(m.group(2)), zip.length - 1) : zip.length - 1;
            // The declared length covers the whole range, so the client must read on after the
            // pause to get its last byte.
            ex.sendResponseHeaders(m.matches() ? 206 : 200, b - a + 1);
            OutputStream out = ex.getResponseBody();
            out.write(zip, a, b - a);
            out.flush();
            sleep(100);
            out.write(zip, b, 1);
            ex.close();
        });
        trickle.start();
        try {
            downloads.startDownload("http://127.0.0.1:" + trickle.getAddress().getPort() + "/1001.zip",
                    DownloadMgr.TAG_FW, PathUtils.getDownloadDirPath(app), 1001);
            // Waits for either outcome, so a failed unzip is reported by the assertions rather
            // than as a timeout.
            Reading.await(() -> events.contains("unzipped 1001") || events.contains("unzip error 1001"), 5000, "the unzip");
        } finally {
            trickle.stop(0);
        }
        // Start and the file size come first, then at least one progress, and the last three
        // events are completion, unzip start and unzip end.
        assertEquals(Arrays.asList("start 1001", "size " + zip.length), events.subList(0, 2));
        assertTrue(events.contains("progress 1001"));
        assertEquals(Arrays.asList("complete 1001", "unzip 1001", "unzipped 1001"), events.subList(events.size() - 3, events.size()));
        File book = new File(PathUtils.getBookFilesPath(app, 1001));
        // Each unzipped file must match the book's source file byte for byte.
        for (String f : new String[]{"audio.json", "finger/finger.json", "audio/p1.mp3", "audio/f6.mp3"}) {
            assertArrayEquals(f, Files.readAllBytes(new File("stubs/server/data/books/1001", f).toPath()),
                    Files.readAllBytes(new File(book, f).toPath()));
        }
        assertTrue(new File(book, "unzip.txt").exists());
        // The package is deleted from the download folder once unzipped.
        assertFalse(new File(PathUtils.getDownloadDirPath(app), "1001.zip").exists());
    }

    @Test
    public void aMissingPackageIsReportedAndRetriedFiveTimesAtMost() {
        String url = server.baseUrl() + "download/9999.zip";
        // Each of five attempts fails and leaves no current task for id 9999.
        for (int attempt = 1; attempt <= 5; attempt++) {
            downloads.startDownload(url, DownloadMgr.TAG_FW, PathUtils.getDownloadDirPath(app), 9999);
            int n = attempt;
            Reading.await(() -> Collections.frequency(events, "error 9999") == n, 3000, "failure " + attempt);
            assertFalse(downloads.hasCurrentTask(9999));
        }
        // A sixth start in the same round isn't made: the start count stays at five.
        downloads.startDownload(url, DownloadMgr.TAG_FW, PathUtils.getDownloadDirPath(app), 9999);
        assertEquals(5, Collections.frequency(events, "start 9999"));
        // Stopping all with true begins a new round, in which the same package may be tried again.
        downloads.stopDownloadAll(true); // a new round
        downloads.startDownload(url, DownloadMgr.TAG_FW, PathUtils.getDownloadDirPath(app), 9999);
        assertEquals(6, Collections.frequency(events, "start 9999"));
        Reading.await(() -> Collections.frequency(events, "error 9999") == 6, 3000, "failure");
        // a package that is no zip: downloaded, then an unzip error
        downloads.startDownload(server.baseUrl() + "files/pages/1001/1.png", DownloadMgr.TAG_FW, PathUtils.getDownloadDirPath(app), 1001);
        // An image downloads fine but can't be unzipped.
        Reading.await(() -> events.contains("unzip error 1001"), 3000, "the unzip error");
    }

    /**
     * Three servers, each failing in one way; each must end in an error for id 1001.
     */
    @Test
    public void aBrokenConnectionAServerIgnoringRangesOrAnUnknownLengthIsReportedAsAnError() throws Exception {
        byte[] zip = fetch(server.baseUrl() + "download/1001.zip");
        // A request without Range gets the whole file; a ranged one has its connection closed
        // without an answer.
        failsFrom(ex -> { // the connection breaks when a range is asked for
            if (ex.getRequestHeaders().containsKey("Range")) {
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, zip.length);
            ex.getResponseBody().write(zip);
            ex.close();
        });
        failsFrom(ex -> { // every answer is the whole file
            ex.sendResponseHeaders(200, zip.length);
            ex.getResponseBody().write(zip);
            ex.close();
        });
        failsFrom(ex -> { // the whole file in chunks, without a length
            // Length 0 makes HttpServer send the body chunked, so no Content-Length is given.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(zip);
            ex.close();
        });
        // None of the three downloads reached completion.
        assertFalse(events.contains("complete 1001"));
    }

    /** Downloads the book from a server answering with {@code handler}, and waits for the download's error. */
    private void failsFrom(HttpHandler handler) throws IOException {
        // Errors are counted first, so only this download's new error ends the wait.
        int errors = Collections.frequency(events, "error 1001");
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/", handler);
        s.start();
        try {
            downloads.startDownload("http://127.0.0.1:" + s.getAddress().getPort() + "/1001.zip",
                    DownloadMgr.TAG_FW, PathUtils.getDownloadDirPath(app), 1001);
            Reading.await(() -> Collections.frequency(events, "error 1001") > errors, 5000, "the error");
        } finally {
            // Stopped even if the wait fails, freeing the port and its handler threads.
            s.stop(0);
        }
    }

    @Test
    public void aPackageAlreadyDownloadedWholeIsReportedComplete() throws Exception {
        String dir = PathUtils.getDownloadDirPath(app);
        new File(dir).mkdirs();
        // The whole package is already in the download folder, under the name the downloader
        // writes.
        Files.write(new File(dir, "1001.zip").toPath(), fetch(server.baseUrl() + "download/1001.zip"));
        NewDownloader whole = new NewDownloader(1001, server.baseUrl() + "download/1001.zip", dir, "1001.zip");
        whole.setDownloadCallback(downloads);
        downloads.mDownloaderList.put(1001, whole);
        whole.start(DownloadMgr.DEFAULT_DOWNLOAD_THREAD_NUM);
        // Checked without waiting: a file already complete is reported within start.
        assertTrue(events.contains("complete 1001"));
    }

    @Test
    public void theUnzippedMarkGoesToItsOwnBookWhileAnotherTaskStarts() {
        String dir = PathUtils.getDownloadDirPath(app);
        // While 1001 unzips, a download of the missing 9999 starts; the mark must still land in
        // 1001's folder.
        atUnzip = () -> downloads.startDownload(server.baseUrl() + "download/9999.zip", DownloadMgr.TAG_FW, dir, 9999);
        downloads.startDownload(server.baseUrl() + "download/1001.zip", DownloadMgr.TAG_FW, dir, 1001);
        Reading.await(() -> events.contains("unzipped 1001") && events.contains("error 9999"), 5000, "the unzip");
        assertTrue(new File(PathUtils.getBookFilesPath(app, 1001), "unzip.txt").exists());
        assertFalse(new File(PathUtils.getBookFilesPath(app, 9999), "unzip.txt").exists());
    }

    @Test
    public void unzippingKeepsNamesAndFoldersEndsItsThreadsAndRefusesCorruptEntriesOrEntriesOutsideTheTarget() throws Exception {
        File dir = new File(app.getFilesDir(), "unzip");
        // Directory entries, a nested file, a top-level file and a non-ASCII name.
        File ok = zip("ok.zip", "7/", "7/audio/", "7/audio/a.mp3", "7/audio.json", "7/小熊.mp3");
        List<Integer> progress = new ArrayList<>();
        List<Thread> unzippers = Collections.synchronizedList(new ArrayList<>());
        // The listener records each progress value and the thread that reported it.
        new ZipUtils().unzipMultiThread(ok.getPath(), dir.getPath(), p -> {
            progress.add(p);
            unzippers.add(Thread.currentThread());
        });
        assertEquals("7/audio/a.mp3", new String(Files.readAllBytes(new File(dir, "7/audio/a.mp3").toPath())));
        assertEquals("7/audio.json", new String(Files.readAllBytes(new File(dir, "7/audio.json").toPath())));
        assertEquals("7/小熊.mp3", new String(Files.readAllBytes(new File(dir, "7/小熊.mp3").toPath())));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // Every thread that reported progress, other than the test's own, must have ended within 3
        // s.
        Reading.await(() -> unzippers.stream().noneMatch(t -> t != Thread.currentThread() && t.isAlive()), 3000,
                "the unzip threads' end");
        File corrupt = zip("corrupt.zip", "8/a.mp3");
        try (RandomAccessFile f = new RandomAccessFile(corrupt, "rw")) { // its data: a block type that doesn't exist
            // Offset 26 of the first local file header holds the name and extra-field lengths, two
            // little-endian bytes each.
            f.seek(26);
            int name = f.read() | f.read() << 8, extra = f.read() | f.read() << 8;
            // The entry's compressed data starts after the 30-byte header, the name and the extra
            // field.
            f.seek(30 + name + extra);
            f.write(0xff);
        }
        try {
            new ZipUtils().unzipMultiThread(corrupt.getPath(), dir.getPath(), null);
            fail("a corrupt entry was reported unzipped");
        } catch (ZipException expected) {
            // reported
        }
        try {
            // A valid entry comes before the one whose name leaves the target folder.
            new ZipUtils().unzipMultiThread(zip("bad.zip", "7/x.mp3", "../outside.mp3").getPath(), dir.getPath(), null);
            fail("an entry outside the folder was accepted");
        } catch (ZipException expected) {
            // The rejected entry must not have been written one level above the target folder.
            assertFalse(new File(app.getFilesDir(), "outside.mp3").exists());
        }
    }

    /** A zip of the given entries, each file holding its own name. */
    private File zip(String name, String... entries) throws IOException {
        File f = new File(app.getCacheDir(), name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                z.putNextEntry(new ZipEntry(e));
                // Directory entries, named with a trailing slash, get no data.
                if (!e.endsWith("/")) {
                    z.write(e.getBytes());
                }
                z.closeEntry();
            }
        }
        return f;
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart(int id, int tag) {
        events.add("start " + id);
    }

    @Override
    public void onProgress(int id, int progress, int tag) {
        // Only the first progress per id is kept, so the event order doesn't depend on how often
        // progress is reported.
        if (!events.contains("progress " + id)) {
            events.add("progress " + id);
        }
    }

    @Override
    public void onFileSize(int id, long size, int tag) {
        // Recorded without the id, since the first test compares it with the package length.
        events.add("size " + size);
    }

    @Override
    public void onComplete(int id, DownloaderInfo info, int tag) {
        events.add("complete " + id);
    }

    @Override
    public void onError(int id, int errno, DownloaderInfo info, int tag) {
        events.add("error " + id);
    }

    @Override
    public void onUnzipStart(int id, DownloaderInfo info, int tag) {
        events.add("unzip " + id);
        // Runs inside the callback, so it acts while the unzip is beginning.
        if (atUnzip != null) {
            atUnzip.run();
        }
    }

    @Override
    public void onUnzipError(int id, String msg, DownloaderInfo info, int tag) {
        events.add("unzip error " + id);
    }

    @Override
    public void onUnzipComplete(int id, DownloaderInfo info, int tag) {
        events.add("unzipped " + id);
    }
}
