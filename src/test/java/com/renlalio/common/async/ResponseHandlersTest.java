/*
 * Tests push hand-built HTTP responses, uploads and downloads through AsyncHttpRequest and the
 * message handlers, recording each callback into the calls list. Handlers deliver their callbacks
 * through the main looper, so each test idles ShadowLooper before it checks what arrived. Failures
 * are provoked with a local listener that returns null and with bodies whose stream throws on the
 * first read.
 */
package com.renlalio.common.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;

import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** The request runner and the response handlers that every request of both programs goes through. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlersTest {
	/**
	 * Callback outcomes in arrival order; JUnit creates a new instance per test, so it starts
	 * empty each time.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * A 200 OK response, so any failure comes only from reading the entity.
	 */
	private static BasicHttpResponse response(org.apache.http.HttpEntity entity) {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(entity);
		return response;
	}

	// A body whose connection breaks while it is read.
	private static InputStreamEntity brokenBody() {
		// The declared length is 10, but the first read throws; the message "reset" is what the
		// progress handler later receives as its failure content.
		return new InputStreamEntity(new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("reset");
			}
		}, 10);
	}

	@Test
	public void everyFailureReachesTheCallerAsAFailure() {
		StringMessageHandler text = new StringMessageHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				calls.add("text " + error.getClass().getSimpleName());
			}
		};
		ProgressMessageHandler progress = new ProgressMessageHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				calls.add("progress " + content);
			}
		};
		// a local answer that cannot be made, an exception without a cause
		AsyncHttpRequest local = new AsyncHttpRequest(new DefaultHttpClient(), new BasicHttpContext(), new HttpGet("http://127.0.0.1/"), text);
		local.setLocalResponseListner(new LocalResponseListner() {
			public String getResponse(String url, String requestData) {
				return null;
			}
		});
		// run() executes on the test thread; the null local answer must become a failure, not an
		// exception thrown here.
		local.run();
		text.sendResponseMessage(response(brokenBody()));
		progress.sendResponseMessage(response(brokenBody()));
		// Idling delivers the three queued failures in the order they were sent:
		// IllegalArgumentException from the null local answer, IOException from the text body,
		// then "reset" as the progress content.
		ShadowLooper.idleMainLooper();
		assertEquals("[text IllegalArgumentException, text IOException, progress reset]", calls.toString());
	}

	@Test
	public void anUploadReportsItsProgressOnTheCallersThread() throws Exception {
		final List<Thread> threads = new ArrayList<Thread>();
		ProgressMessageHandler handler = new ProgressMessageHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				threads.add(Thread.currentThread());
				calls.add(bytesWritten + "/" + totalSize);
			}
		};
		// The boundary is given explicitly, so both the content type and the written body can be
		// checked for it.
		final CommonMultiPartEntity entity = new CommonMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "b0undary",
				Charset.forName("UTF-8"), handler);
		entity.addPart("name", new StringBody("王"));
		assertTrue(entity.getContentType().getValue().contains("boundary=b0undary"));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread upload = new Thread() {
			public void run() {
				try {
					entity.writeTo(out);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		upload.start();
		// join guarantees the body is fully written; threads is still empty because progress is
		// posted, not called, on the writer thread.
		upload.join();
		assertTrue(threads.isEmpty());
		ShadowLooper.idleMainLooper();
		assertTrue(out.toString("UTF-8").contains("--b0undary"));
		assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
		// The last report has written equal to total, both the full body size; a 200-byte body
		// would give "200/200".
		assertEquals(out.size() + "/" + out.size(), calls.get(calls.size() - 1));
	}

	@Test
	public void aDownloadWithoutAGivenNameIsSavedOnTheCard() throws Exception {
		// The card is marked mounted so that a handler without a file name can choose it;
		// onSuccess receives the saved path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileDownloadMessageHandler handler = new FileDownloadMessageHandler() {
			@Override
			public void onSuccess(String content) {
				calls.add(content);
			}
		};
		handler.sendResponseMessage(response(new StringEntity("abc")));
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls.size());
		File saved = new File(calls.get(0));
		assertEquals(Environment.getExternalStorageDirectory(), saved.getParentFile());
		// The saved file holds exactly the 3 bytes of "abc".
		assertEquals(3, saved.length());
	}
}
