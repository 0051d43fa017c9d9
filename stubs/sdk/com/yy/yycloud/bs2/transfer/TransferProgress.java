// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.transfer.TransferProgress (what
// Upload.getProgress returns).
package com.yy.yycloud.bs2.transfer;

public class TransferProgress {

	private final long totalBytesToTransfer;
	private volatile long bytesTransferred;

	TransferProgress(long totalBytesToTransfer, long bytesTransferred) {
		this.totalBytesToTransfer = totalBytesToTransfer;
		this.bytesTransferred = bytesTransferred;
	}

	void setBytesTransferred(long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}

	public long getTotalBytesToTransfer() {
		return totalBytesToTransfer;
	}

	public long getBytesTransferred() {
		return bytesTransferred;
	}

	/**
	 * 0 to 100.
	 */
	public double getPercentTransferred() {
		return 100.0 * bytesTransferred / totalBytesToTransfer;
	}
}
