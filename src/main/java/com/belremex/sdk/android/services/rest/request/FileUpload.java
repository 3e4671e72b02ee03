package com.belremex.sdk.android.services.rest.request;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * One file part of a multipart upload: the form field, the file name sent, and the content from a
 * file or a stream.
 */
public class FileUpload {

    private final String field;
    private final String fileName;
    private final File file;
    private final String contentType;
    private final InputStream stream;

    public FileUpload(String field, String fileName, File file, String contentType) {
        this.field = field;
        this.fileName = fileName;
        this.file = file;
        this.contentType = contentType;
        this.stream = null;
    }

    public FileUpload(String field, String fileName, InputStream stream) {
        this.field = field;
        this.fileName = fileName;
        this.file = null;
        this.contentType = null;
        this.stream = stream;
    }

    public void addTo(RequestParams params) throws FileNotFoundException {
        if (file != null) {
            params.put(field, file, contentType, fileName);
        } else {
            params.put(field, stream, fileName);
        }
    }
}
