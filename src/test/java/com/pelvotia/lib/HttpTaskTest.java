/*
 * Runs the HTTP task layer against an in-process com.sun HttpServer on a loopback port. The server
 * returns a fixed 20000-byte pattern with Range support, plus a delayed copy and a copy that
 * ignores Range. It stores upload bodies and answers 404 elsewhere. Its handler thread records the
 * last Range header and upload in volatile fields that the test thread reads. Callbacks collects
 * what a delegate receives and on which thread. awaitSession makes each step wait until the
 * session thread is idle again, so tasks never overlap between steps.
 */
package com.pelvotia.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

	static final byte[] CONTENT = new byte[20000];
	static {
		// i * 31 cast to a byte repeats every 256 bytes with no two equal neighbours; for example
		// i = 9 gives 279, stored as 23. A shifted or truncated file therefore fails the array
		// comparison.
		for (int i = 0; i < CONTENT.length; i++) CONTENT[i] = (byte) (i * 31);
	}

	HttpServer server;
	String base;
	File dir;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	volatile String lastRange;
	volatile byte[] uploaded;

	/** Serves CONTENT with Range support, takes uploads, and answers 404 elsewhere. */
	@Before
	public void setUp() throws IOException {
		TestSupport.createdActivity();
		dir = Files.createTempDirectory("http").toFile();
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/upload")) {
			uploaded = readAll(exchange.getRequestBody());
			exchange.sendResponseHeaders(200, -1);
		} else if (path.equals("/file") || path.equals("/slow") || path.equals("/whole")) {
			// The half-second delay keeps /slow in flight long enough for a cancel to land first.
			if (path.equals("/slow")) sleep(500);
			lastRange = exchange.getRequestHeaders().getFirst("Range");
			// "/whole" ignores Range and answers 200 with the whole body.
			boolean ranged = lastRange != null && !path.equals("/whole");
			// Strips every non-digit from a header such as bytes=5000-, leaving 5000 as the start
			// offset.
			int from = ranged ? Integer.parseInt(lastRange.replaceAll("\\D", "")) : 0;
			// A start at or past the end answers 416 with no body, which the test with a
			// 30000-byte claim expects.
			if (from >= CONTENT.length) {
				exchange.sendResponseHeaders(416, -1);
			} else {
				// Ranged replies carry Content-Range, for example bytes 5000-19999/20000, and
				// plain ones carry Content-Length 20000. The length given to sendResponseHeaders
				// is the count of bytes actually written below.
				exactHeader(exchange, ranged ? "Content-Range" : "Content-Length",
						ranged ? "bytes " + from + "-" + (CONTENT.length - 1) + "/" + CONTENT.length : "" + CONTENT.length);
				exchange.sendResponseHeaders(ranged ? 206 : 200, CONTENT.length - from);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(CONTENT, from, CONTENT.length - from);
				}
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	/** Headers.add would send "Content-range"; a server sends the name as written, and HttpResponse reads it so. */
	@SuppressWarnings("unchecked")
	private static void exactHeader(HttpExchange exchange, String name, String value) {
		try {
			// Relies on Headers keeping a private field named map. Without it, every reply that
			// sets a header here fails with a RuntimeException.
			java.lang.reflect.Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
			map.setAccessible(true);
			((java.util.Map<String, java.util.List<String>>) map.get(exchange.getResponseHeaders())).put(name, Arrays.asList(value));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * One class serves both delegate kinds, so download and upload tests record the same way.
	 */
	static class Callbacks implements HttpDownloadTask.Delegate, HttpUploadTask.Delegate {
		volatile boolean done;
		HttpResponse response;
		HttpError error;
		final ArrayList<Long> progress = new ArrayList<Long>();
		final ArrayList<Thread> threads = new ArrayList<Thread>();

		private void finish(HttpResponse response, HttpError error) {
			this.response = response;
			this.error = error;
			// done is volatile and written last, so once the test thread sees it true, the
			// response and error written before it are visible too.
			threads.add(Thread.currentThread());
			done = true;
		}

		private void progress(long current) {
			progress.add(current);
			// Each callback's thread is recorded so a test can check that all of them ran on the
			// main looper's thread.
			threads.add(Thread.currentThread());
		}

		@Override public void didComlection(HttpDownloadTask task, HttpResponse response, HttpError error) { finish(response, error); }
		@Override public void didProgress(HttpDownloadTask task, long current, long total) { progress(current); }
		@Override public void didComlection(HttpUploadTask task, HttpResponse response, HttpError error) { finish(response, error); }
		@Override public void didProgress(HttpUploadTask task, long current, long total) { progress(current); }
	}

	private Callbacks download(File file, HttpRequest request) throws InterruptedException {
		return download(new HttpDownloadTask(), file, request);
	}

	/**
	 * Lets a test reuse one task object across starts, as the 416 test does.
	 */
	private Callbacks download(HttpDownloadTask task, File file, HttpRequest request) throws InterruptedException {
		Callbacks callbacks = new Callbacks();
		task.setSavePath(file.getPath());
		task.setDelegate(callbacks);
		task.start(request);
		awaitSession(() -> callbacks.done);
		return callbacks;
	}

	/** Waits for the condition and for the session thread to be back waiting for a task. */
	static void awaitSession(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// The condition can turn true while the session thread is still finishing the task.
		// Waiting for WAITING as well keeps the next step from starting before that thread is
		// idle.
		TestSupport.waitFor(() -> condition.getAsBoolean() && HttpSession.getInstance().getState() == Thread.State.WAITING);
	}

	static int closedPort() throws IOException {
		// Binds a free port and closes it at once, so a connect to it is expected to be refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void downloadsFromStartToTheRenamedFileWithProgressOnTheMainThread() throws Exception {
		File file = new File(dir, "data.bin");
		Callbacks callbacks = download(file, new HttpRequest(base + "/file"));

		assertNull(callbacks.error);
		// A fresh download still sends a Range header, starting at 0.
		assertEquals("bytes=0-", lastRange);
		assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));
		// The .download partial file is gone once the data has been moved to the final path.
		assertFalse(new File(file.getPath() + ".download").exists());
		// Only the last progress value is checked, and it must equal the full 20000 bytes.
		assertEquals(Long.valueOf(CONTENT.length), callbacks.progress.get(callbacks.progress.size() - 1));
		for (Thread thread : callbacks.threads) assertEquals(Looper.getMainLooper().getThread(), thread);
	}

	@Test
	public void resumesFromThePartialFileAndDropsARangeBeyondTheEnd() throws Exception {
		File file = new File(dir, "data.bin");
		// The partial file claims 5000 of 20000 bytes written, so the task asks for bytes=5000-
		// and the result must still be the whole content.
		writePartial(file, 5000, CONTENT.length);
		assertNull(download(file, new HttpRequest(base + "/file")).error);
		assertEquals("bytes=5000-", lastRange);
		assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));

		// A server that ignores Range sends the whole body with 200: it is written from the start.
		writePartial(file, 5000, CONTENT.length);
		assertNull(download(file, new HttpRequest(base + "/whole")).error);
		assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));

		// A partial file that claims more than the server has: 416, and the partial file goes.
		writePartial(file, 30000, 40000);
		HttpDownloadTask task = new HttpDownloadTask();
		assertEquals(416, download(task, file, new HttpRequest(base + "/file")).error.getCode());
		assertEquals("bytes=30000-", lastRange);
		assertFalse(new File(file.getPath() + ".download").exists());

		// The same task started again downloads from zero.
		assertNull(download(task, file, new HttpRequest(base + "/file")).error);
		// After the 416 the partial file is gone, so the same task started again asks from 0.
		assertEquals("bytes=0-", lastRange);
		assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));
	}

	/** The partial file: data, then the trailer "boyi", total size and bytes written. */
	private static void writePartial(File file, int written, long total) throws IOException {
		// written data bytes plus 20 for the trailer: 4 for boyi and two 8-byte longs, total then
		// written, big-endian as ByteBuffer writes by default. With written = 30000, the bytes
		// from 20000 up stay zero.
		ByteBuffer buffer = ByteBuffer.allocate(written + 20);
		buffer.put(Arrays.copyOf(CONTENT, Math.min(written, CONTENT.length)));
		// Puts the trailer right after the claimed written bytes, even where fewer content bytes
		// were copied.
		buffer.position(written);
		buffer.put("boyi".getBytes()).putLong(total).putLong(written);
		Files.write(new File(file.getPath() + ".download").toPath(), buffer.array());
	}

	@Test
	public void reportsNotFound() throws Exception {
		HttpError error = download(new File(dir, "missing.bin"), new HttpRequest(base + "/missing")).error;
		assertEquals(404, error.getCode());
	}

	@Test
	public void fallsBackThroughTheCandidateHosts() throws Exception {
		// Candidates are separated by #: a closed port first, then the live server.
		String candidates = "127.0.0.1:" + closedPort() + "#127.0.0.1:" + server.getAddress().getPort();
		// The URL itself points at another closed port, so only the second candidate reaches the
		// server.
		HttpRequest request = HttpRequest.create("http://127.0.0.1:" + closedPort() + "/file", candidates);
		File file = new File(dir, "data.bin");
		assertNull(download(file, request).error);
		assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void cancelStopsTheCallbacks() throws Exception {
		Callbacks cancelled = new Callbacks();
		HttpDownloadTask task = new HttpDownloadTask();
		task.setSavePath(new File(dir, "slow.bin").getPath());
		task.setDelegate(cancelled);
		task.start(new HttpRequest(base + "/slow"));
		// Cancelled straight after start, while /slow is still holding back its reply.
		task.cancel();
		// The engine cancelling the same id again finds nothing to cancel.
		HttpSession.getInstance().cancelTask(task.getTaskId());

		// A full download afterwards gives the session time to get past the cancelled task.
		// Checking after it shows the cancelled delegate got neither progress nor a finish.
		download(new File(dir, "data.bin"), new HttpRequest(base + "/file"));
		assertFalse(cancelled.done);
		assertTrue(cancelled.progress.isEmpty());
	}

	@Test
	public void aTaskPushedAsTheSessionGoesIdleStillRuns() throws Exception {
		HttpSession session = HttpSession.getInstance();
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// Overrides perform to hold the session thread inside a task until release is counted
		// down.
		HttpDownloadTask blocking = new HttpDownloadTask() {
			@Override
			public void perform() {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		};
		blocking.start(new HttpRequest(base + "/file"));
		started.await();

		Callbacks callbacks = new Callbacks();
		HttpDownloadTask next = new HttpDownloadTask();
		next.setSavePath(new File(dir, "next.bin").getPath());
		next.setDelegate(callbacks);
		// Holding the session keeps its thread, once done with the task, from going on to its wait
		// while the next task is pushed.
		synchronized (session) {
			release.countDown();
			// Waits until the blocking task has left the session and the session thread is no
			// longer running. Here that means it is blocked on the monitor held above and has not
			// yet reached its wait for new tasks.
			TestSupport.waitFor(() -> !session.hasTask(blocking) && session.getState() != Thread.State.RUNNABLE);
			// Pushes next while the session thread sits between tasks. Once the monitor is
			// released, that thread has to pick the task up and not go on waiting.
			next.start(new HttpRequest(base + "/file"));
		}
		awaitSession(() -> callbacks.done);
		assertNull(callbacks.error);
	}

	@Test
	public void jniDownloadFinishesThroughTheEngine() throws Exception {
		File file = new File(dir, "jni.bin");
		// A task made for JNI has no Java delegate set here, so the saved file appearing serves as
		// the end condition.
		HttpDownloadTask task = HttpDownloadTask.createForJni(file.getPath());
		task.start(new HttpRequest(base + "/file"));
		// didNativeComlection and didNativeProgress run in the engine stand-in; a missing one throws here.
		awaitSession(file::exists);
		assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void uploadsTheWholeMultipartBody() throws Exception {
		File file = new File(dir, "up.bin");
		// 20000 bytes are uploaded from a file, and the server keeps the request body for
		// comparison.
		Files.write(file.toPath(), CONTENT);
		Callbacks callbacks = new Callbacks();
		HttpUploadTask task = new HttpUploadTask();
		task.setFilePath(file.getPath());
		task.setDelegate(callbacks);
		HttpRequest request = new HttpRequest(base + "/upload");
		task.start(request);
		awaitSession(() -> callbacks.done);

		assertNull(callbacks.error);
		assertEquals(200, callbacks.response.getStatusCode());
		// The boundary is read back from the Content-Type header that the task set on this request
		// during start.
		String boundary = request.getHttpHeader("Content-Type").split("boundary=")[1];
		// One part named file, with the file name and the octet-stream type, then the raw bytes
		// and the closing boundary. Any change in header spacing or CRLFs breaks the byte-for-byte
		// match.
		String head = "--" + boundary + "\r\nContent-Disposition: form-data;name=\"file\";filename=\"up.bin\"\r\n"
				+ "Content-Type:application/octet-stream\r\n\r\n";
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(head.getBytes());
		expected.write(CONTENT);
		expected.write(("\r\n--" + boundary + "--\r\n").getBytes());
		assertArrayEquals(expected.toByteArray(), uploaded);
		assertEquals(Long.valueOf(CONTENT.length), callbacks.progress.get(callbacks.progress.size() - 1));
	}

	@Test
	public void requestBuildsItsUrlBodyAndCandidates() {
		// In b##c the empty entry between the two # is never returned: the candidates are b, then
		// c, and after that nextCandidate gives null.
		HttpRequest request = HttpRequest.create("http://a/p?x=1", "b##c");
		request.addParam("y", 2);
		// addParam joins the existing query with &, and the int 2 becomes the text 2.
		assertEquals("http://a/p?x=1&y=2", request.getFinalURL());
		assertEquals("b", request.currentCandidate());
		assertEquals("c", request.nextCandidate());
		assertNull(request.nextCandidate());

		HttpRequest post = new HttpRequest("http://a/p");
		post.setHttpMethod("POST");
		post.addParam("k", "v w");
		// With POST the parameters leave the URL for the form-encoded body, where a space becomes
		// +.
		assertEquals("http://a/p", post.getFinalURL());
		assertEquals("k=v+w", new String(post.getHttpBody()));
		assertEquals("application/x-www-form-urlencoded;charset=utf-8", post.getHttpHeader("Content-Type"));
		post.setJsonHttpBody("{}".getBytes());
		// Setting a JSON body sets Content-Length to its byte count, which is 2 for {}.
		assertEquals("2", post.getHttpHeader("Content-Length"));
	}

	@Test
	public void errorCodesFollowTheExceptionKind() {
		assertEquals(HttpError.HttpBadUrl, HttpError.getExceptionCode(new MalformedURLException()));
		assertEquals(HttpError.HttpNetworkConnectionLost, HttpError.getExceptionCode(new ConnectException()));
		assertEquals(HttpError.HttpCannotConnectToHost, HttpError.getExceptionCode(new NoRouteToHostException()));
		assertEquals(HttpError.HttpTimeout, HttpError.getExceptionCode(new SocketTimeoutException()));
		assertEquals(HttpError.HttpDNSLookupFailed, HttpError.getExceptionCode(new UnknownHostException()));
		// SSLHandshakeException is a subclass of SSLException yet gets its own code, so the more
		// specific type wins.
		assertEquals(HttpError.HttpServerCertificateUntrusted, HttpError.getExceptionCode(new SSLHandshakeException("x")));
		assertEquals(HttpError.HttpSecureConnectionFailed, HttpError.getExceptionCode(new SSLException("x")));
		// Any other IOException falls through to HttpOtherError.
		assertEquals(HttpError.HttpOtherError, HttpError.getExceptionCode(new IOException()));
	}
}
