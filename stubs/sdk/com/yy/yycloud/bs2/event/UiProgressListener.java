// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.event.UiProgressListener, implemented
// (anonymously) by the client's yyStorage.BS2Client. Called on the main (UI) thread.
package com.yy.yycloud.bs2.event;

import com.yy.yycloud.bs2.transfer.PersistableTransfer;

public interface UiProgressListener {

	void HandleProgressChanged(ProgressEvent event);

	/**
	 * Hands over the state from which the transfer can be resumed later.
	 */
	void HandlePersistableTransfer(PersistableTransfer transfer);
}
