// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.transfer.Upload. It runs on its own
// thread: it asks the credentials for a "PUT" token on the object, as the service would (no token:
// TRANSFER_FAILED_EVENT), reports TRANSFER_STARTED_EVENT and the persistable state, copies the
// content into <key>.part in chunks, each reported as REQUEST_BYTE_TRANSFER_EVENT, then renames it to
// <key> and reports TRANSFER_COMPLETED_EVENT with the total. The listener hears all of it later, on
// the main thread, never before upload() has returned.
package com.yy.yycloud.bs2.transfer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Upload {

	private static final int CHUNK_SIZE = 16 * 1024;

	private final BS2SessionCredentials credentials;
	private final File storageDir;
	private final PersistableUpload state;
	private final UiProgressListener listener;
	private final TransferProgress progress;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Thread worker;
	private volatile boolean cancelled;

	private Upload(BS2SessionCredentials credentials, File storageDir, PersistableUpload state,
			UiProgressListener listener) {
		this.credentials = credentials;
		this.storageDir = storageDir;
		this.state = state;
		this.listener = listener;
		this.progress = new TransferProgress(state.totalBytes, state.bytesTransferred);
		this.worker = new Thread("bs2-upload-" + state.keyName) {
			@Override
			public void run() {
				transfer();
			}
		};
	}

	static Upload start(BS2SessionCredentials credentials, File storageDir, PersistableUpload state,
			UiProgressListener listener) {
		Upload upload = new Upload(credentials, storageDir, state, listener);
		upload.worker.start();
		return upload;
	}

	public TransferProgress getProgress() {
		return progress;
	}

	/**
	 * Stops after the chunk being copied and answers where the upload stands; the part already
	 * stored is kept for resumeUpload.
	 */
	public PersistableUpload cancel() {
		cancelled = true;
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return state;
	}

	private void transfer() {
		String token = credentials.getSessionToken(state.bucketName, state.keyName, "PUT");
		if (token == null || token.isEmpty()) {
			Log.e("solvobex", "bs2 upload " + state.bucketName + "/" + state.keyName + ": no session token");
			report(ProgressEventType.TRANSFER_FAILED_EVENT, 0);
			return;
		}
		report(ProgressEventType.TRANSFER_STARTED_EVENT, 0);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.HandlePersistableTransfer(state);
			}
		});

		File dir = new File(storageDir, state.bucketName);
		File part = new File(dir, state.keyName + ".part");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(part, state.bytesTransferred > 0)) {
			byte[] buf = new byte[CHUNK_SIZE];
			int n;
			while (!cancelled && (n = state.input.read(buf)) != -1) {
				out.write(buf, 0, n);
				state.bytesTransferred += n;
				progress.setBytesTransferred(state.bytesTransferred);
				report(ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT, n);
			}
		} catch (IOException e) {
			Log.e("solvobex", "bs2 upload " + part + " failed", e);
			report(ProgressEventType.TRANSFER_FAILED_EVENT, state.bytesTransferred);
			return;
		}
		if (cancelled) {
			report(ProgressEventType.TRANSFER_CANCELED_EVENT, state.bytesTransferred);
			return;
		}
		File object = new File(dir, state.keyName);
		if (!part.renameTo(object)) {
			Log.e("solvobex", "bs2 upload: cannot rename " + part + " to " + object);
			report(ProgressEventType.TRANSFER_FAILED_EVENT, state.bytesTransferred);
			return;
		}
		Log.i("solvobex", "bs2 upload stored " + object + " (" + state.bytesTransferred + " bytes)");
		report(ProgressEventType.TRANSFER_COMPLETED_EVENT, state.bytesTransferred);
	}

	private void report(ProgressEventType type, long bytes) {
		final ProgressEvent event = new ProgressEvent(type, bytes);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.HandleProgressChanged(event);
			}
		});
	}
}
