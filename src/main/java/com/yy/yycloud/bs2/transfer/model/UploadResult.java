package com.yy.yycloud.bs2.transfer.model;

/**
 * The result of uploading a bs2 object.
 *
 */
public class UploadResult {
    /** ETag of the uploaded bs2 Object. */
    private String eTag;

    /**
     * Returns null until setETag has been called.
     */
    public String getETag() {
        return eTag;
    }

    /**
     * Stores the value as given, null included.
     */
    public void setETag(String etag) {
        this.eTag = etag;
    }
}
