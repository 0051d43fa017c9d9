// Stand-in for the cloud storage SDK's com.yy.yycloud.bs2.auth.BS2SessionCredentials, implemented by
// the client's yyStorage.BS2Client.SampleCredential.
package com.yy.yycloud.bs2.auth;

public interface BS2SessionCredentials {

	/**
	 * The token that authorizes method (for example "PUT") on object key of bucket.
	 */
	String getSessionToken(String bucket, String key, String method);
}
