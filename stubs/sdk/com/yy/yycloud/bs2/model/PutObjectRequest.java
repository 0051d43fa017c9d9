// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.model.PutObjectRequest (only what the
// client and the stand-in TransferManager use).
package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.event.UiProgressListener;

import java.io.InputStream;

public class PutObjectRequest {

	private String bucketName;
	private String keyName;
	private InputStream input;
	private long size;
	private UiProgressListener progressListener;

	public PutObjectRequest withBucketName(String bucketName) {
		this.bucketName = bucketName;
		return this;
	}

	public PutObjectRequest withKeyName(String keyName) {
		this.keyName = keyName;
		return this;
	}

	/**
	 * The object's content, read to its end (size bytes).
	 */
	public PutObjectRequest withInput(InputStream input) {
		this.input = input;
		return this;
	}

	public PutObjectRequest withSize(long size) {
		this.size = size;
		return this;
	}

	public PutObjectRequest withProgressListener(UiProgressListener progressListener) {
		this.progressListener = progressListener;
		return this;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getKeyName() {
		return keyName;
	}

	public InputStream getInput() {
		return input;
	}

	public long getSize() {
		return size;
	}

	public UiProgressListener getProgressListener() {
		return progressListener;
	}
}
