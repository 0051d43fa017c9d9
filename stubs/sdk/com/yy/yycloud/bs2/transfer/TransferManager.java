// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.transfer.TransferManager (no storage
// service here). An upload stores the object as the file <dir>/<bucket>/<key>, where <dir> is the
// system property "solvobex.storage.dir" (default: "solvobex-storage" under java.io.tmpdir), so
// that an HTTP stand-in can serve it at the download address http://<bucket>.<download host>/<key>.
// See Upload for how it runs and reports.
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.model.ResumeUploadRequest;

import java.io.File;

public class TransferManager {

	private static final String STORAGE_DIR_PROPERTY = "solvobex.storage.dir";

	private final BS2SessionCredentials credentials;

	/**
	 * The stand-in stores locally, so it never needs the resolver.
	 */
	public TransferManager(BS2SessionCredentials credentials, SmartDnsResolver resolver) {
		this.credentials = credentials;
	}

	public Upload upload(PutObjectRequest request) {
		PersistableUpload state = new PersistableUpload(request.getBucketName(), request.getKeyName(),
				request.getInput(), request.getSize());
		return Upload.start(credentials, storageDir(), state, request.getProgressListener());
	}

	/**
	 * Goes on from where the cancelled upload stopped.
	 */
	public Upload resumeUpload(ResumeUploadRequest request) {
		return Upload.start(credentials, storageDir(), request.getPersistableUpload(),
				request.getProgressListener());
	}

	/**
	 * Read at each upload, so the setting may change between uploads.
	 */
	private static File storageDir() {
		String dir = System.getProperty(STORAGE_DIR_PROPERTY);
		if (dir == null) {
			return new File(System.getProperty("java.io.tmpdir"), "solvobex-storage");
		}
		return new File(dir);
	}
}
