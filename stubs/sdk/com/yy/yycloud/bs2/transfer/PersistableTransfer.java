// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.transfer.PersistableTransfer: the saved
// state of a transfer, from which it can be resumed.
package com.yy.yycloud.bs2.transfer;

public abstract class PersistableTransfer {
}
