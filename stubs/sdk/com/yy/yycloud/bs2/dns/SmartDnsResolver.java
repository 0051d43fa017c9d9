// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.dns.SmartDnsResolver. The stand-in
// TransferManager stores objects in a local folder, so there is no host to resolve; only the
// constructor is used.
package com.yy.yycloud.bs2.dns;

public class SmartDnsResolver {

	public SmartDnsResolver() {
	}
}
