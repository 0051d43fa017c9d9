// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.model.ResumeUploadRequest (only what the
// client and the stand-in TransferManager use).
package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableUpload;

public class ResumeUploadRequest {

	private PersistableUpload persistableUpload;
	private UiProgressListener progressListener;

	/**
	 * The state Upload.cancel returned.
	 */
	public ResumeUploadRequest withPersistableUpload(PersistableUpload persistableUpload) {
		this.persistableUpload = persistableUpload;
		return this;
	}

	public ResumeUploadRequest withProgressListener(UiProgressListener progressListener) {
		this.progressListener = progressListener;
		return this;
	}

	public PersistableUpload getPersistableUpload() {
		return persistableUpload;
	}

	public UiProgressListener getProgressListener() {
		return progressListener;
	}
}
