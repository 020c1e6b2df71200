/*
 * Downloads a URL into a local file and reports the outcome as one of the DOWNLOAD_* codes instead
 * of throwing. setTimeOut sets the connect timeout for the next download. cancel may be called
 * from another thread while downLoadFile is copying, and the volatile flag makes that request
 * visible to the copy loop.
 */
package com.dalrerel.cloudcoach.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager {
	public final static int DOWNLOAD_OK = 2;

	public final static int DOWNLOAD_ERROR = 3;

	public final static int DOWNLOAD_CANCEL = 4;

	private volatile boolean bCancel = false;

	private int timeOut = 0;

	int fileSize = 0;

	int downloadSize = 0;

	public DownloadManager() {

	}

	public void setTimeOut(int sec) {
		this.timeOut = sec;
	}

	public void cancel() {
		bCancel = true;
	}

	public int downLoadFile(String httpUrl, String savePathName) {
		// Cleared at the start, so a cancel left over from an earlier run does not stop this one.
		bCancel = false;
		downloadSize = 0;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File f = new File(savePathName);
			if (f.exists()) {
				f.delete();
			}

			URL myURL = new URL(httpUrl);

			URLConnection conn = myURL.openConnection();
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);

			if (timeOut != 0) {
				// setConnectTimeout takes milliseconds; the stored value is converted from seconds.
				conn.setConnectTimeout(timeOut * 1000);
			}
			conn.connect();
			is = conn.getInputStream();
			fileSize = conn.getContentLength();// file size reported by the response
			// getContentLength returns -1 when the length is unknown, so a response without a
			// length is reported as an error.
			if (fileSize < 1 || is == null) {
				closeQuietly(is);
				return DOWNLOAD_ERROR;
			}
			fos = new FileOutputStream(savePathName);
			byte buf[] = new byte[1024];
			while (true) {
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
				downloadSize += numread;

				// The flag is checked only after a chunk has been written, so the partly written
				// file stays on disk.
				if (bCancel) {
					is.close();
					fos.close();
					return DOWNLOAD_CANCEL;
				}
			}
			is.close();
			fos.close();
			// Receiving fewer bytes than the declared length, such as 900 of 1000, counts as an
			// error.
			if (downloadSize < fileSize)
				return DOWNLOAD_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(is);
			closeQuietly(fos);
			return DOWNLOAD_ERROR;
		}
		return DOWNLOAD_OK;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
