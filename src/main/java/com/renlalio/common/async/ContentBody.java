/*
 * A multipart part body: content metadata plus a file name and a writer for its bytes.
 */
package com.renlalio.common.async;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.ContentDescriptor;

public interface ContentBody extends ContentDescriptor {
    
	public void writeTo(OutputStream out) throws IOException;
    
	public String getFilename();
	
}
