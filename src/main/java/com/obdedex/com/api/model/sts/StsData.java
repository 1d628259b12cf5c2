package com.obdedex.com.api.model.sts;

/**
 * The "data" of the sts2/ram answer: the OSS endpoint (host), the bucket and the STS token.
 */
public class StsData {

    private String host;
    private String bucket;
    private StsToken token;

    public String getHost() {
        return host;
    }

    public String getBucket() {
        return bucket;
    }

    public StsToken getToken() {
        return token;
    }
}
