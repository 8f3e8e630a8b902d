/*
 * Multipart request entity that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream, which forwards each write and then sends the running byte total and the
 * entity's content length to a ProgressMessageHandler. The constructors map this package's
 * HttpMultipartMode onto the library enum by constant name.
 */
package com.renlalio.common.async;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;

public class CommonMultiPartEntity extends MultipartEntity {

	private final ProgressMessageHandler responseHandler;


	public CommonMultiPartEntity(final ProgressMessageHandler responseHandler) {
		super();
		this.responseHandler = responseHandler;
	}

	public CommonMultiPartEntity(final HttpMultipartMode mode, final ProgressMessageHandler responseHandler) {
		// valueOf(mode.name()) needs the constant names of both enums to match; a null mode throws
		// a NullPointerException.
		super(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
		this.responseHandler = responseHandler;
	}

	public CommonMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressMessageHandler responseHandler) {
		super(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()), boundary, charset);
		this.responseHandler = responseHandler;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(this, outstream, responseHandler));
	}
	
	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressMessageHandler listener;
		
		/**
		 * Running total for this stream. For example, writes of 4096 and then 1024 bytes report
		 * 4096 and then 5120.
		 */
		private long transferred;
		private final MultipartEntity multiPartentity;

		public CountingOutputStream(MultipartEntity multiPartentity, final OutputStream out, final ProgressMessageHandler listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			this.multiPartentity = multiPartentity;
		}
		
		public void write(byte[] b, int off, int len) throws IOException {
			// Once the handler is cancelled, write does nothing: bytes are neither forwarded nor
			// counted, and no exception stops the caller. The listener must be non-null.
			if(!listener.isCanced){
				out.write(b, off, len);
				this.transferred += len;
				// getContentLength is queried on every write and passed through as is.
				this.listener.sendProgressMessage(this.transferred, this.multiPartentity.getContentLength());
				
			}
		}

		public void write(int b) throws IOException {
			if(!listener.isCanced){
				out.write(b);
				this.transferred++;
				this.listener.sendProgressMessage(this.transferred, this.multiPartentity.getContentLength());
			}
		}
	}
}
