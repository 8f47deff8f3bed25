/*
 * Shared helpers for the integration tests. newBase wipes a base directory and start runs Launcher
 * on it with a free port. get and signIn act as a browser, while query, conf and confFile inspect
 * the database and config files the server wrote. base and tomcat are static, so only one server
 * runs at a time.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.http.fileupload.FileUtils;

/** Starts cc through stubs/Launcher and talks to it as a browser and as the database would. */
public abstract class WebappTest {

	/**
	 * Set by newBase and read by query, conf, confFile and upload, so newBase must run before any
	 * of them.
	 */
	static Path base;

	static Tomcat tomcat;

	/** Starts Tomcat on a new BASE under target/it/; returns what the start printed. */
	static String startFresh(String name) throws Exception {
		newBase(name);
		return start();
	}

	static void newBase(String name) throws IOException {
		base = Paths.get("target/it", name).toAbsolutePath();
		// Wiping the old run makes layOut copy the webapps afresh, since it copies only when
		// tomcat/webapps is missing.
		FileUtils.deleteDirectory(base.toFile());
	}

	static String start() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for the whole JVM while Tomcat starts, and restored in finally
		// even if start throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			tomcat = Launcher.start(base, 0);
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	static void stop() throws Exception {
		// destroy after stop frees the server so the next start can build a new one.
		tomcat.stop();
		tomcat.destroy();
	}

	/** status, Location, body and the session cookie of a GET. */
	static String[] get(String path, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:"
				+ tomcat.getConnector().getLocalPort() + path).openConnection();
		// Not following redirects leaves the 302 status and its Location readable.
		c.setInstanceFollowRedirects(false);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		int status = c.getResponseCode();
		// A status of 400 or above has its body on the error stream, which can be null and then
		// gives "".
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		String setCookie = c.getHeaderField("Set-Cookie");
		return new String[] { String.valueOf(status), c.getHeaderField("Location"), body,
				setCookie == null ? cookie : setCookie.split(";")[0] };
	}

	/** Signs in through the stand-in login.jsp; returns the session cookie. */
	static String signIn(int empId, String auth) throws IOException {
		return get("/cc/login.jsp?empId=" + empId + "&auth=" + auth, null)[3];
	}

	/** Runs the SQL; returns the first column of its first row, or null. */
	static String query(String sql) throws SQLException {
		// The same file Launcher hands to cc through cc.db, opened anew for each call.
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + base.resolve("db/cc"));
				Statement s = c.createStatement()) {
			// execute returns false for updates, which then give null.
			ResultSet rs = s.execute(sql) ? s.getResultSet() : null;
			return rs != null && rs.next() ? rs.getString(1) : null;
		}
	}

	/** A webapp's WEB-INF/classes/conf/ file. */
	static Properties conf(String webapp, String file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(confFile(webapp, file))) {
			p.load(in);
		}
		return p;
	}

	static String confFile(String webapp, String file) {
		return base.resolve("tomcat/webapps/" + webapp + "/WEB-INF/classes/conf/" + file).toString();
	}
}
