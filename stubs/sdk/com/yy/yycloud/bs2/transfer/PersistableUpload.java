// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.transfer.PersistableUpload: where an
// upload stands (object, content still to read, bytes already stored), as Upload.cancel returns
// it and TransferManager.resumeUpload takes it.
package com.yy.yycloud.bs2.transfer;

import java.io.InputStream;

public class PersistableUpload extends PersistableTransfer {

	final String bucketName;
	final String keyName;
	final InputStream input;
	final long totalBytes;
	volatile long bytesTransferred;

	PersistableUpload(String bucketName, String keyName, InputStream input, long totalBytes) {
		this.bucketName = bucketName;
		this.keyName = keyName;
		this.input = input;
		this.totalBytes = totalBytes;
	}
}
