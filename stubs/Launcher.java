/*
 * Stand-in for the suite's Tomcat installation (not part of cc): lays out
 * BASE/tomcat/webapps/ with cc (target/cc and stubs/login.jsp) and the sibling
 * webapps oa, tc, hr and pb (their config files from stubs/webapps/), keeps
 * cc's database in BASE/db/, and starts Tomcat on localhost.
 * Usage: Launcher [BASE, default target/base]; the port: -Dport (default 8080).
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;

public class Launcher {

	public static void main(String[] args) throws Exception {
		Path base = Paths.get(args.length > 0 ? args[0] : "target/base");
		start(base, Integer.getInteger("port", 8080)).getServer().await();
	}

	public static Tomcat start(Path base, int port) throws Exception {
		base = base.toAbsolutePath();
		Path webapps = layOut(base);
		System.setProperty("cc.db", base.resolve("db/cc").toString());
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(base.resolve("tomcat").toString());
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "localhost");
		tomcat.getServer().setParentClassLoader(Launcher.class.getClassLoader());
		tomcat.addWebapp("/cc", webapps.resolve("cc").toString());
		tomcat.start();
		return tomcat;
	}

	/** Lays out BASE/tomcat/webapps/ where it is not there yet. */
	public static Path layOut(Path base) throws IOException {
		Path webapps = base.resolve("tomcat/webapps");
		if (Files.notExists(webapps)) {
			copy(Paths.get("target/cc"), webapps.resolve("cc"));
			Files.copy(Paths.get("stubs/login.jsp"), webapps.resolve("cc/login.jsp"));
			copy(Paths.get("stubs/webapps"), webapps);
		}
		return webapps;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(t);
				} else {
					Files.copy(f, t);
				}
			}
		}
	}
}
