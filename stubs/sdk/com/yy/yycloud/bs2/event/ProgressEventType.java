// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.event.ProgressEventType (the events the
// stand-in TransferManager reports).
package com.yy.yycloud.bs2.event;

public enum ProgressEventType {
	TRANSFER_STARTED_EVENT,
	/** Some bytes went out; ProgressEvent.getBytesTransferred says how many. */
	REQUEST_BYTE_TRANSFER_EVENT,
	TRANSFER_COMPLETED_EVENT,
	TRANSFER_FAILED_EVENT,
	TRANSFER_CANCELED_EVENT
}
