// Stand-in for the Tencent ASR SDK's LocalCredentialProvider (com.tencent.aai, not served by any
// registry reached here): the secret key the SDK signs with. The stand-in signs nothing.
package com.tencent.aai.auth;

public class LocalCredentialProvider {
    public LocalCredentialProvider(String secretKey) {
    }
}
