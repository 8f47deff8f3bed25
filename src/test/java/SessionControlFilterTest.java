/*
 * Checks the filter in front of cc against one server for the whole class. Each test signs in
 * different employee ids, since a second sign-in of an id ends its first session.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SessionControlFilterTest extends WebappTest {

	@BeforeClass
	public static void startTomcat() throws Exception {
		startFresh("session");
	}

	@AfterClass
	public static void stopTomcat() throws Exception {
		stop();
	}

	@Test
	public void withoutSignInOnlyExceptionPagesPass() throws Exception {
		// Without a session the filter redirects to the login page.
		String[] page = get("/cc/cp/anything", null);
		assertEquals("302", page[0]);
		assertEquals("/cc/login.jsp", page[1]);
		// 404 means the request got past the filter and found no file; save.css under /cc/cp is
		// still redirected.
		assertEquals("404", get("/cc/site.css", null)[0]);
		assertEquals("302", get("/cc/cp/save.css", null)[0]);
		assertEquals("200", get("/cc/login.jsp", null)[0]);
	}

	@Test
	public void signedInPassesOnlyUnderItsAuthorizedPrefixes() throws Exception {
		// auth lists prefixes separated by ";". /cc/cp matches, so TemplateServlet answers 404 for
		// the unknown path.
		assertEquals("404", get("/cc/cp/anything", signIn(1, "/cc/x;/cc/cp"))[0]);
		String other = signIn(2, "/cc/x");
		String[] page = get("/cc/cp/anything", other);
		assertEquals("302", page[0]);
		assertEquals("/cc/autherror.jsp", page[1]);
		page = get("/cc/autherror.jsp", other);
		assertEquals("200", page[0]);
		assertTrue(page[2].contains("权限"));
	}

	@Test
	public void aLaterSignInOfTheSameEmployeeEndsTheEarlierSession() throws Exception {
		String first = signIn(3, "/cc/cp");
		String second = signIn(3, "/cc/cp");
		// The first session is no longer the employee's last one, so it is sent back to log in.
		String[] page = get("/cc/cp/anything", first);
		assertEquals("302", page[0]);
		assertEquals("/cc/login.jsp", page[1]);
		assertEquals("404", get("/cc/cp/anything", second)[0]);
	}
}
