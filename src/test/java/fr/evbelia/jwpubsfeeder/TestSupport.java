package fr.evbelia.jwpubsfeeder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The local HTTP server on 127.0.0.1 that stands in for the feed server, serving the pages put in
 * it (404 for any other), and the running of the app's AsyncTasks one round at a time.
 */
class TestSupport {
	final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
	/** Paths whose answer breaks off after the body, before its end is sent. */
	final Set<String> cut = ConcurrentHashMap.newKeySet();
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private final HttpServer server;

	TestSupport() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String uri = exchange.getRequestURI().toString();
				asked.add(uri);
				byte[] body = pages.get(uri);
				if (cut.contains(uri)) {
					exchange.sendResponseHeaders(200, 0);
					exchange.getResponseBody().write(body);
					exchange.getResponseBody().flush();
					throw new IOException("connection cut");
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				tasks.add(task);
			}
		});
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	void stop() {
		server.stop(0);
	}

	/** Delivers what the main thread has, then runs the tasks started so far; true if there were. */
	boolean step() {
		shadowOf(Looper.getMainLooper()).idle();
		if (tasks.isEmpty())
			return false;
		while (!tasks.isEmpty())
			tasks.remove(0).run();
		return true;
	}

	void settle() {
		while (step()) {
		}
	}

	/** A connected network of the given ConnectivityManager type, or none for a negative type. */
	static void network(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}
}
