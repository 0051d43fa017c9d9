// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.event.ProgressEvent.
package com.yy.yycloud.bs2.event;

public class ProgressEvent {

	private final ProgressEventType eventType;
	private final long bytesTransferred;

	/**
	 * bytesTransferred: the bytes this event reports, for REQUEST_BYTE_TRANSFER_EVENT those sent
	 * since the previous one, for TRANSFER_COMPLETED_EVENT the whole transfer's.
	 */
	public ProgressEvent(ProgressEventType eventType, long bytesTransferred) {
		this.eventType = eventType;
		this.bytesTransferred = bytesTransferred;
	}

	public ProgressEventType getEventType() {
		return eventType;
	}

	public long getBytesTransferred() {
		return bytesTransferred;
	}
}
