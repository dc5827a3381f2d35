package com.android.internal.http.multipart;

/** Stand-in for the platform's hidden FilePart: hands on to commons-httpclient's. */
public class FilePart extends org.apache.commons.httpclient.methods.multipart.FilePart implements Part {
    public FilePart(String name, ByteArrayPartSource partSource) {
        super(name, partSource);
    }
}
