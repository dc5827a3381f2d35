package com.android.internal.http.multipart;

/** Stand-in for the platform's hidden ByteArrayPartSource: hands on to commons-httpclient's. */
public class ByteArrayPartSource extends org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource {
    public ByteArrayPartSource(String fileName, byte[] bytes) {
        super(fileName, bytes);
    }
}
