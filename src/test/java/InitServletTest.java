/*
 * Drives whole-webapp starts. A first start on an empty base initializes the database and the
 * sibling webapps' upload settings, and a later start leaves them alone. A start after keys were
 * removed writes them back, and a first start with a config file missing ends the process without
 * committing. Each test works in its own base under target/it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.Context;
import org.junit.Test;

public class InitServletTest extends WebappTest {

	@Test
	public void firstStartSetsUpTheInstallationAndALaterStartChangesNothing() throws Exception {
		// The first start on an empty base must print the success marker.
		assertTrue(startFresh("setup").contains("F11.8_sp0初始化成功！"));
		Context cc = (Context) tomcat.getHost().findChild("/cc");
		// The static field wrapper of InitServlet, as cc's own class loader sees it, must be set
		// once startup ends.
		assertNotNull(cc.getLoader().getClassLoader().loadClass("com.welvitor.web.init.InitServlet").getField("wrapper").get(null));
		stop();
		// Non-null only if product 1 exists and its updateTime equals its setupTime.
		String setup = query("select setupTime from Product where id = 1 and updateTime = setupTime");
		assertNotNull(setup);
		assertEquals("6", query("select count(*) from System where startDate is not null"));
		String ip = InetAddress.getLocalHost().getHostAddress();
		// The port is 8080 whatever port start() bound, since the tests start on port 0.
		assertEquals("http://" + ip + ":8080/cc", query("select systemUrl from System where id = 1000"));
		// Each folder is BASE/upload/<webapp>/<folder>/, so the oa mail folder is
		// BASE/upload/oa/webmail/.
		assertEquals(upload("oa", "webmail"), conf("oa", "myoa.properties").get("WEBMAIL_DIR"));
		assertEquals(upload("cc", "logo"), conf("cc", "stfoa.properties").get("UPLOAD_LOGO_DIR"));
		assertEquals(upload("tc", "courseware"), conf("tc", "stfoa.properties").get("UPLOAD_COURSE_SWF_DIR"));
		assertEquals(upload("hr", "resume"), conf("hr", "stfoa.properties").get("RESUME_DIR"));
		assertEquals(upload("pb", "paysheet"), conf("pb", "pb.properties").get("ATTACH_PAYSHEET_DIR"));

		// Taken before the second start so that any rewrite of cc's file would show.
		String ccConf = new String(Files.readAllBytes(Paths.get(confFile("cc", "stfoa.properties"))));
		// Same base, so layOut copies nothing and the second start sees the first start's database
		// and files; it must not print the marker again.
		assertFalse(start().contains("初始化"));
		stop();
		assertEquals(setup, query("select setupTime from Product"));
		assertEquals(ccConf, new String(Files.readAllBytes(Paths.get(confFile("cc", "stfoa.properties")))));
	}

	@Test
	public void startGivesTheProductASerialNumber() throws Exception {
		startFresh("serial");
		stop();
		// serialNo must be lowercase UUID text: 8-4-4-4-12 hex digits.
		assertTrue(query("select serialNo from Product").matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
	}

	@Test
	public void upgradeWritesTheNewFoldersWhenCcLacksTheContractFolder() throws Exception {
		startFresh("upgrade");
		stop();
		// Taking these keys out of three files makes the next start write all of them back, with
		// cc's contract key pointing to hr's hrcontract folder.
		remove("oa", "myoa.properties", "WEBMAIL_DIR", "RTEATTACH_DIR");
		remove("cc", "stfoa.properties", "UPLOAD_HRCONTRACT_DIR", "UPLOAD_LOGO_DIR");
		remove("hr", "stfoa.properties", "UPLOAD_HRCONTRACT_DIR");
		start();
		stop();
		assertEquals(upload("oa", "webmail"), conf("oa", "myoa.properties").get("WEBMAIL_DIR"));
		assertEquals(upload("oa", "rte"), conf("oa", "myoa.properties").get("RTEATTACH_DIR"));
		assertEquals(upload("hr", "hrcontract"), conf("cc", "stfoa.properties").get("UPLOAD_HRCONTRACT_DIR"));
		assertEquals(upload("cc", "logo"), conf("cc", "stfoa.properties").get("UPLOAD_LOGO_DIR"));
		assertEquals(upload("hr", "hrcontract"), conf("hr", "stfoa.properties").get("UPLOAD_HRCONTRACT_DIR"));
	}

	@Test
	public void firstStartWithASiblingConfigMissingCommitsNothingAndExits() throws Exception {
		newBase("missing");
		// layOut runs first and only then is pb's file deleted, so the start finds every other
		// file in place.
		Files.delete(Launcher.layOut(base).resolve("pb/WEB-INF/classes/conf/pb.properties"));
		File printed = base.resolve("printed.txt").toFile();
		// Runs in its own JVM because a failed first start is expected to end the process; port 0
		// picks a free port, UTF-8 keeps the printed marker readable, and stderr goes into the
		// same file.
		Process tomcat = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dport=0", "-Dfile.encoding=UTF-8",
				"-cp", System.getProperty("java.class.path"), "Launcher", base.toString())
				.redirectErrorStream(true).redirectOutput(printed).start();
		// Waits up to 60 s; destroy then ends a process that has not exited, and
		// assertTrue(exited) fails.
		boolean exited = tomcat.waitFor(60, TimeUnit.SECONDS);
		tomcat.destroy();
		assertTrue(exited);
		assertTrue(new String(Files.readAllBytes(printed.toPath()), "UTF-8").contains("F11.8_sp0初始化失败！"));
		// No Product row with a setupTime may have been committed.
		assertNull(query("select setupTime from Product"));
	}

	private static String upload(String webapp, String folder) {
		// File.separator adds the trailing separator the config values carry.
		return base.resolve("upload").resolve(webapp).resolve(folder) + File.separator;
	}

	private static void remove(String webapp, String file, String... keys) throws Exception {
		Properties p = conf(webapp, file);
		for (String key : keys) {
			p.remove(key);
		}
		try (FileOutputStream out = new FileOutputStream(confFile(webapp, file))) {
			p.store(out, "");
		}
	}
}
