/*
 * Downloads one HTTP resource by splitting its byte range across worker threads that each write
 * their part into a shared .tmp file, while a monitor thread polls them, reports progress and
 * finishes the job. start first reads the content length and returns at once if the target already
 * has that size. Otherwise it builds one worker per range, hands the same array to the monitor,
 * and starts the workers before the monitor. Each worker sends its own Range request and writes at
 * its own offset. When every worker has completed, the .tmp file is renamed to the target and
 * onComplete fires; a worker error stops the others and reports -1 through onError.
 */
package com.dravaren.vtbrsdk.download;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.download.listener.DownloadCallback;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Download tool class
 */
public class NewDownloader {
    private static final String TAG = "NewDownloader";
    /**
     * Caller-supplied identifier passed back in every callback and in getDownloaderInfo.
     */
    private int downloadId = 0;

    /**
     * Random UUID made once per instance in the constructor; the monitor thread only uses it in
     * its error log.
     */
    private String instanceID;

    private String downloadURL;
    private String targetFolder;
    private String targetFileName;
    /**
     * Content length in bytes, set by start from the response; progress percentages divide by it
     * and the completion check compares against it.
     */
    private long fileSize = 0;
    /**
     * Each worker's share, fileSize divided by the thread count; the last worker also takes the
     * remainder.
     */
    private long blockSize = 0;
    /**
     * Values for mState, which starts at 0 before start runs; start and stop compare it with
     * STATE_STOPPED to abandon the setup.
     */
    private static final int STATE_STOPPED = 3;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_STARTED = 2;

    /**
     * Worker threads, one per byte range; the monitor holds its own reference to the same array,
     * and failure or completion sets this field back to null.
     */
    private Downloader[] workers = null;
    private DownloaderDeamon progressSaver = null;
    private DownloadCallback downloadCallback = null;
    private int mState = 0;

    private static String getInstanceID(){
        return UUID.randomUUID().toString();
    }

    /**
     * Snapshot of the job's identity and target; fileSize is 0 until start has read the content
     * length.
     */
    public DownloaderInfo getDownloaderInfo(){
        DownloaderInfo info = new DownloaderInfo();
        info.downloadId = downloadId;
        info.url = downloadURL;
        info.dstPath = targetFolder;
        info.fileName = targetFileName;
        info.fileSize = fileSize;

        return info;
    }

    public void setDownloadCallback(DownloadCallback cb){
        this.downloadCallback = cb;
    }

    /**
     * Only stores the arguments; nothing touches the network or disk until start.
     */
    public NewDownloader(int inId, String sourceURL, String dstFolder, String dstFile){
        this.downloadId = inId;
        this.downloadURL = sourceURL;
        this.targetFolder = dstFolder;
        this.targetFileName = dstFile;
        this.instanceID = getInstanceID();
    }

    /**
     * Start download process
     * @param threadNum  thread number for downlaod
     */
    public void start(int threadNum){
        LogUtils.d(TAG, "<start> threadNum=" + threadNum);
        // Marks setup in progress; a stop that arrives while the length request is pending sets
        // STOPPED, and the checks below then skip the size callback and return early.
        this.mState = STATE_INITIALIZING;

        try{
            URL url = new URL(this.downloadURL);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            // getContentLengthLong returns -1 when the server gives no length, which is treated as
            // a failure because the ranges cannot be split without it.
            fileSize = conn.getContentLengthLong();
            if (fileSize < 0) {
                throw new IOException("No content length: " + this.downloadURL);
            }
            LogUtils.d(TAG, "<start> totalfilesize = " + fileSize);
            if (null != this.downloadCallback && this.mState != STATE_STOPPED) {
                this.downloadCallback.onFileSize(this.downloadId, this.fileSize);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure to reach the server or read a length ends start here with error -1 and
            // no workers created.
            this.mState = STATE_STOPPED;
            this.handleDownloadFailed(-1);
            return;
        }

        if(this.mState == STATE_STOPPED){
            return ;
        }
        // A target file whose length equals the reported size counts as already downloaded, so
        // onComplete fires without creating threads.
        if(this.checkIfFileDownloadCompleted()){
            if(this.downloadCallback != null){
                this.downloadCallback.onComplete(this.downloadId);
            }
            return ;
        }

        // The monitor is created before workers exist so restore can offer saved workers; restore
        // returns null, so fresh ranges are built each time.
        progressSaver = new DownloaderDeamon(this.downloadURL, this.instanceID);
        this.restoreDownloaders();
        if(workers == null){
            this.clearDownloadedFile();
            this.createDownloaders(threadNum);
        }
        this.mState = STATE_INITIALIZED;
        // The monitor must get the array before startAllDownloaders runs, because its loop reads
        // workers straight away.
        progressSaver.setWorkers(workers);
        this.startAllDownloaders();
    }

    /**
     * Stop the download all the times
     */
    public void stop(){
        LogUtils.d(TAG, "<stop>");

        // Without a monitor (start failed early or never ran) there are no workers to stop, and
        // only the state changes.
        if(this.progressSaver != null){
            // Blocks until every worker thread has ended.
            this.progressSaver.stopAll();
        }
        this.mState = STATE_STOPPED;
    }

    /**
     * Check if the file download is completed
     * @return
     */
    private boolean checkIfFileDownloadCompleted(){
        // Compares against fileSize, so it only means something after start has read the length; a
        // file of any other size is downloaded again.
        File file = new File(this.getTargetFile());
        return file.exists() && file.length() == this.fileSize;
    }

    private void restoreDownloaders(){
        Downloader[] restoredWorkers;
        restoredWorkers = progressSaver.restore();
        if(restoredWorkers != null){
            this.workers = restoredWorkers;
        }
    }

    /**
     * Calculate the fileblock for each data range
     * @param threadNum
     */
    private void createDownloaders(int threadNum){
        // threadNum must be positive: zero throws ArithmeticException here. Example with fileSize
        // 10 and threadNum 3: blockSize is 3 and the remainder 1, giving starts 0, 3, 6 and ends
        // 2, 5, then 8 plus 1 plus 1, so 10, for the last worker.
        blockSize = fileSize/threadNum;//calculate the each block size
        long remainFileSize = fileSize % threadNum;
        long startPos = 0;//block start position
        long endPos = 0;//block end position
        // split the down task for each worker
        String tarFileName = this.getTargetTempFile();

        this.workers = new Downloader[threadNum];
        Downloader downloader = null;
        for(int i = 0;i < threadNum;i++){
            // Ranges are inclusive at both ends, matching the HTTP Range header each worker sends.
            startPos = i * blockSize;
            endPos = (i + 1) * blockSize - 1;
            if(i == (threadNum-1)){
                endPos += remainFileSize + 1;//last block include the reminder
            }
            downloader = new Downloader(this.downloadURL, tarFileName, startPos, endPos);
            // The millisecond suffix keeps thread names distinct between runs.
            downloader.setName("Download_thread_"+i+"_"+System.currentTimeMillis());
            this.workers[i] = downloader;
        }
    }

    private void startAllDownloaders(){
        LogUtils.d(TAG, "<startAllDownloaders> mState=" + mState);
        // Each Downloader is a Thread and can be started only once, so each start call relies on
        // createDownloaders building new ones.
        for (int i = 0;i < this.workers.length; ++i) {
            this.workers[i].start();
        }
        progressSaver.start();

        this.mState = STATE_STARTED;
    }

    private String getTargetFolder() {
        return targetFolder;
    }

    /**
     * Returns the absolute path of the .tmp file next to the target, creating its folder and an
     * empty file when absent; a creation failure is only logged and the path is still returned, so
     * any resulting problem shows up when a worker opens the file.
     */
    private String getTargetTempFile(){
        String fileName = this.getTargetFolder() + File.separator + this.targetFileName + ".tmp";
        File file = new File(fileName);

        if(!file.exists()){
            try {
                FileUtils.createDir(file.getParent());
                file.createNewFile();
            } catch (IOException e) {
                // can not create file, send the error back
                LogUtils.e(TAG, "Download failed, cannot create on disk. ---" + e);
            }
        }
        return file.getAbsolutePath();
    }

    private String getTargetFile(){
        return this.getTargetFolder() + File.separator + this.targetFileName;
    }

    private void clearDownloadedFile(){
    }

    /**
     * Internal class for thread use
     */
    static class Downloader extends Thread{
        /**
         * One worker thread: it downloads the inclusive range currentPosition..endPosition with a
         * Range request and writes it at the same offset of the shared temporary file. The monitor
         * reads status from another thread.
         */
        private static final int STATUS_NOT_START = 0;
        private static final int STATUS_DOWNLOADING = 1;
        private static final int STATUS_COMPLETED = 2;
        private static final int STATUS_STOPED = 3;
        private static final int STATUS_ERROR = -1;
        /**
         * 512 KiB read buffer, allocated on each run.
         */
        private static final int BUFFER_SIZE = 1024 * 512;
        private String url;//download url
        private String target;//downloaded content target location
        private long startPosition;
        private long endPosition;
        /**
         * Next byte offset to fetch and write; starts at startPosition and is what toJson saves
         * for resuming.
         */
        private long currentPosition;
        /**
         * Set by connStop from another thread; the read loop checks it before each read.
         */
        private boolean isStop;
        private static final int RETRY_TIMES_THREDHOLD = 3;
        /**
         * Bytes written by this worker, summed by getDownloadedPercentage; stopAll resets it to 0.
         */
        private long downloadedSize = 0;

        private int retryTimes = 0;

        private int status = STATUS_NOT_START;
        private InputStream is = null;
        private RandomAccessFile fos = null;
        private HttpURLConnection conn = null;

        /**
         * Used only by fromJson, which fills the fields itself.
         */
        private Downloader(){
        }

        public Downloader(String url, String fileName, long startPos, long endPos){
            this.url = url;
            this.target = fileName;
            this.startPosition = startPos;
            this.endPosition = endPos;
            this.currentPosition = startPos;
            this.isStop = false;
        }

        /**
         * Both branches mark the worker stopped; only a worker that is not yet downloading is also
         * interrupted, while a downloading one notices isStop before its next read.
         */
        public void connStop(){
            if(this.status == STATUS_DOWNLOADING){
                this.status = STATUS_STOPED;
                this.isStop = true;
            }else{
                this.status = STATUS_STOPED;
                this.isStop = true;
                this.interrupt();
            }
        }

        @Override
        public void run(){
            final byte[] buffer = new byte[BUFFER_SIZE];
            // Cleared on entry; a connStop made earlier is still honoured through status, which
            // the loop also checks before its first read.
            this.isStop = false;
            try{
                URL url = new URL(this.url);
                this.conn = (HttpURLConnection)url.openConnection();
                this.conn.setAllowUserInteraction(true);

                conn.setRequestMethod("GET");
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(30000);
                // set each thread accessable file position
                conn.setRequestProperty("Range", "bytes=" + this.currentPosition + "-" + this.endPosition);
                //keep connection http
                conn.connect();
                // a server that ignores the range sends the file from its first byte
                if(conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && this.currentPosition > 0){
                    // Only a worker that starts at offset 0 accepts a 200 reply, because the full
                    // body then begins at the right byte and the loop below cuts it off at
                    // endPosition.
                    throw new IOException("Range not served, response code " + conn.getResponseCode());
                }

                fos = new RandomAccessFile(target, "rw");
                // Each worker opens its own handle on the same file and seeks to its own offset.
                fos.seek(this.currentPosition);
                is = conn.getInputStream();

                while(this.currentPosition <= this.endPosition){
                    if(this.isStop){
                        this.forceStop();
                        return;
                    }
                    if(this.status == STATUS_STOPED){
                        break;
                    }

                    this.status = STATUS_DOWNLOADING;
                    // Blocks for up to the 60 second read timeout; a stop request is only seen
                    // after this returns or the connection is closed.
                    int length = is.read(buffer, 0, BUFFER_SIZE);
                    if(length != -1){
                        // Clamps the chunk so nothing past endPosition is written. Example:
                        // endPosition 9, currentPosition 5 and 10 bytes read give length 5,
                        // currentPosition becomes 10, and the branch below adds 5 - (10 - 9) + 1 =
                        // 5.
                        length = (int) Math.min(length, this.endPosition - this.currentPosition + 1);
                        fos.write(buffer, 0, length);//write stream data into target file
                        this.currentPosition += length;//update start position
                        //compute self thread is correct
                        if(this.currentPosition > this.endPosition){
                            this.downloadedSize += (length - (this.currentPosition - this.endPosition)) + 1;
                        }else{
                            this.downloadedSize += length;
                        }

                    }else{
                        // End of stream ends the loop, and the worker is then recorded as
                        // completed even if currentPosition has not passed endPosition.
                        break;
                    }
                }
                if(this.status == STATUS_STOPED){
                    LogUtils.e(TAG, "Download thread forced stopped: " + this.downloadedSize + " bytes downloaded.");
                }else{
                    LogUtils.e(TAG, "Download thread completed: " + this.downloadedSize + " bytes downloaded.");
                    this.status = STATUS_COMPLETED;
                }
            }catch(Exception e){
                e.printStackTrace();
                // A SocketException while isStop is set counts as a stop; any other exception
                // marks the worker failed, which makes the monitor stop all workers.
                if(e instanceof SocketException && this.isStop){
                    this.status = STATUS_STOPED;
                }else{
                    this.status = STATUS_ERROR;
                }
                LogUtils.e(TAG, "Download " + this.url + " from " + this.startPosition + " to " + this.endPosition + " failed. Current position is: " + this.currentPosition);
            } finally {
                // Errors while closing are swallowed.
                try{
                    this.is.close();
                    this.fos.close();
                    this.conn.disconnect();
                }catch(Exception e){

                }
            }
        }

        /**
         * Counts attempts: the first two calls return true and reset currentPosition to 0, and the
         * third and later calls return false. It does not start the thread again.
         */
        public boolean retry(){
            this.retryTimes ++;
            if(this.retryTimes >= RETRY_TIMES_THREDHOLD){
                return false;
            }else{
                this.currentPosition = 0;//JUST for test start from begining
                LogUtils.e(TAG, "Retry start from: " + this.currentPosition + " to " + this.endPosition);
                return true;
            }
        }

        public long getStartPosition(){
            return this.startPosition;
        }
        public long getEndPosition(){
            return this.endPosition;
        }
        public int getStatus(){
            return this.status;
        }
        public long getDownloadedSize(){
            return this.downloadedSize;
        }

        /**
         * Marks a downloading worker stopped, closes its connection so a blocked read fails, and
         * interrupts the thread; run calls it on itself when it sees isStop.
         */
        public void forceStop(){
            LogUtils.d(TAG, "<forceStop> status=" + status);

            if(this.status == STATUS_DOWNLOADING){
                this.status = STATUS_STOPED;
            }
            if(this.conn != null){
                this.conn.disconnect();
            }
            this.interrupt();
        }
        /**
         * Saves range, position and byte count but not status or retry count, so a worker rebuilt
         * by fromJson starts as not started.
         */
        public JsonObject toJson(){
            JsonObject o = new JsonObject();
            o.addProperty("url", this.url);
            o.addProperty("target", this.target);
            o.addProperty("startPosition", this.startPosition);
            o.addProperty("endPosition", this.endPosition);
            o.addProperty("currentPosition", this.currentPosition);
            o.addProperty("downloadedSize", this.downloadedSize);
            return o;
        }

        /**
         * Every key written by toJson must be present; a missing key makes get return null and the
         * getter call then throws.
         */
        public static Downloader fromJson(JsonObject o){
            Downloader downloader = new Downloader();
            downloader.url = o.get("url").getAsString();
            downloader.target = o.get("target").getAsString();
            downloader.startPosition = o.get("startPosition").getAsLong();
            downloader.endPosition = o.get("endPosition").getAsLong();
            downloader.currentPosition = o.get("currentPosition").getAsLong();
            downloader.downloadedSize = o.get("downloadedSize").getAsLong();

            return downloader;
        }
    }
    /**
     * Get the download progress
     * @return return the file downloaded progress
     */
    public int getDownloadedPercentage() {
        // Sums every worker's byte count and multiplies before dividing to keep integer precision:
        // 2, 3 and 0 bytes of a 10-byte file give 5 * 100 / 10 = 50. It needs workers set and
        // fileSize above 0, otherwise it throws; the monitor's run turns that into a failure
        // callback.
        long downloadedSize = 0;
        for (int num = 0;num < this.workers.length; ++num) {
            downloadedSize += this.workers[num].getDownloadedSize();
        }

        //calculate the percentage of downloaded data
        return (int) (downloadedSize * 100 / this.fileSize);
    }

	/**
	 * Monitor thread: it polls every worker roughly twice a second and reports progress. The first
	 * error, the first stop or full completion ends its loop. Being an inner class lets it call
	 * the outer callbacks and read the outer fields.
	 */
	class DownloaderDeamon extends Thread {
		private static final String PREFIX_PERSITENCE_NAME = "Download_job_";
		private String sourceURL = null;
		/**
		 * Same array as the outer workers field at start time, kept here so it survives that field
		 * being set to null on failure or completion.
		 */
		private Downloader[] workers = null;
		private String downloaderInstanceID = null;

        public DownloaderDeamon(String sourceURL, String downloaderInstanceID){
            super("Download_progress_sync");
            this.sourceURL = sourceURL;
            this.downloaderInstanceID = downloaderInstanceID;
        }

        public void setWorkers(Downloader[] workers){
            this.workers = workers;
        }

        public void run() {
            try{
                // Each pass calls checkEachWorkerStatus first, which may itself fire the
                // completion or failure callbacks before the loop ends.
                while(this.checkEachWorkerStatus() == 0) {
                    // Uses the outer workers field, which is still set while the status check
                    // returns 0.
                    int progress = getDownloadedPercentage();
                    if(null != downloadCallback) {
						LogUtils.i(TAG, "DownloadMgr Download progress: "+progress+"% " + downloadId);
                        downloadCallback.onProgress(downloadId, progress);
					}
					try {
						// Sleep interruptions are ignored, so only a status change ends the loop.
						Thread.sleep(500);
					} catch (Exception e) {}
				}
            }catch (Exception e) {
                e.printStackTrace();
                // Any exception in the loop, for example from the progress calculation, is
                // reported as error -1.
                handleDownloadFailed(-1);
                LogUtils.e(TAG, "Sycn start status to disk meet error. NewDownloader id: " + this.downloaderInstanceID);
            }
        }

        /**
         * @return 1: download completed
         * 0: download still in progress
         * -1: download error or stopped
         */
        private int checkEachWorkerStatus() {
			// Scans workers in order and acts on the first error or stop it meets; completion
			// needs every worker COMPLETED, while a worker still not started keeps the result at 0
			// without building progress.
			boolean isComplete = true;
			boolean inRunning = false;
            for(int num = 0;num < this.workers.length; ++num) {
				if(this.workers[num].getStatus() == Downloader.STATUS_ERROR) {
					//	download failed
					LogUtils.i(TAG, "STATUS_ERROR  ");
					// Reports the failure before stopping the others; stopAll then blocks this
					// monitor thread until every worker has ended.
					handleDownloadFailed(-1);
					LogUtils.i(TAG, "Fatal error found on start thread["+this.workers[num].getId()+"]="+this.workers[num].getName());
					this.stopAll();
					return -1;	// return -1, cannot reach completed
				}
				if(this.workers[num].getStatus() == Downloader.STATUS_STOPED) {
					LogUtils.i(TAG, "STATUS_STOPED  ");
					// A stopped worker ends monitoring silently, with no error or completion
					// callback.
					return -1;	// return -1, cannot reach completed
				}
				if(this.workers[num].getStatus() == Downloader.STATUS_DOWNLOADING){
					//	needs keep download
					inRunning = true;
				}
				if(this.workers[num].getStatus() != Downloader.STATUS_COMPLETED){
					//	needs keep download
					isComplete = false;
				}
			}
            if (isComplete) {
				LogUtils.i(TAG, "Download completed.");
                // Renames the temporary file and calls onComplete before returning 1, so the loop
                // in run ends afterwards.
                handleDownloadCompleted();
				clearSavedProgress();

                return 1;
			}
            if(inRunning){
                //	If all jobs is not finished, persistent progress.
				this.persistenceDownloadProgress();
            }

            return 0;
		}

		/**
		 * Asks every worker to stop, zeroes their byte counts so progress reads 0, then waits in
		 * 10 ms steps until no worker thread is alive; a worker inside a read only exits once that
		 * read returns or times out.
		 */
		public void stopAll() {
			clearSavedProgress();
			if(this.workers == null || this.workers.length == 0){
                return ;
            }

			for (int i = 0; i < this.workers.length; i++) {
				LogUtils.d(TAG, "<stopAll> workers[" + i + "] going forceStop");
				this.workers[i].connStop();
				this.workers[i].downloadedSize = 0; // clean downloaded size
			}

            while (!isAllStopped()){
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			LogUtils.e(TAG, "All start thread stopped.");
		}

        /**
         * Threads never started count as stopped, since isAlive is false for them.
         */
        private boolean isAllStopped() {
            for(int i = 0;i < this.workers.length; ++i) {
                if (this.workers[i].isAlive()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Builds a JSON array of each worker's saved fields in worker order and serializes it with
         * Gson.
         */
        private void persistenceDownloadProgress() {
            if (this.workers == null) {
                return;
            }
            Gson gson = new Gson();
            JsonArray jsonArr = new JsonArray();
            for (Downloader worker : this.workers) {
                jsonArr.add(worker.toJson());
            }
            gson.toJson(jsonArr);
        }

        /**
         * Returning null makes start build new workers from scratch.
         */
        public Downloader[] restore() {
            return null;
        }

        private void clearSavedProgress() {
        }
	}

	/**
	 * Calls onError only when a callback is set, but always drops the outer workers array; the
	 * monitor keeps its own reference.
	 */
	protected void handleDownloadFailed(int error){
        if(this.downloadCallback != null){
            LogUtils.e(TAG, "handleDownloadFailed - " + error);
        	this.downloadCallback.onError(this.downloadId, error);    // ERROR_FFFFFFFF
        }

		this.workers = null;
	}

	/**
	 * Renames first so onComplete runs after the rename has been attempted; workers is cleared in
	 * between.
	 */
	protected void handleDownloadCompleted(){
		this.renameTempFileToTargetFile();

		this.workers = null;

		if(this.downloadCallback != null){
			this.downloadCallback.onComplete(this.downloadId);
		}
	}

	private void renameTempFileToTargetFile(){
		File srcFile = new File(this.getTargetTempFile());
		File dstFile = new File(this.getTargetFile());
		srcFile.renameTo(dstFile);
	}
}
