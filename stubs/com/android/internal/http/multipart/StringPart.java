package com.android.internal.http.multipart;

/** Stand-in for the platform's hidden StringPart: hands on to commons-httpclient's. */
public class StringPart extends org.apache.commons.httpclient.methods.multipart.StringPart implements Part {
    public StringPart(String name, String value) {
        super(name, value);
    }

    public StringPart(String name, String value, String charset) {
        super(name, value, charset);
    }
}
