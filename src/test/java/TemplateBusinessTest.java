/*
 * Calls TemplateServlet as signed-in employee 5 and reads the rows back with SQL. All tests share
 * one server and database, so each saves templates under its own names.
 */
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TemplateBusinessTest extends WebappTest {

	private static final String TAKEN = "已存在同样名称的流程，流程名称不可以重复！";

	private static String session;

	@BeforeClass
	public static void startTomcat() throws Exception {
		startFresh("template");
		session = signIn(5, "/cc/cp");
	}

	@AfterClass
	public static void stopTomcat() throws Exception {
		stop();
	}

	private static String call(String query) throws Exception {
		return get("/cc/cp/" + query, session)[2];
	}

	private static String save(String name, int type) throws Exception {
		// flowType is fixed at 3, trackStr at a,b and adminEmpId is sent as P12.
		return call("save?flowType=3&templateType=" + type + "&templateName=" + name + "&trackStr=a,b&adminEmpId=P12");
	}

	private static String idOf(String name) throws Exception {
		return query("select templateId from TrackTemplate where templateName = '" + name + "'");
	}

	@Test
	public void saveStoresANewTemplateUnderANameFreeInItsType() throws Exception {
		assertEquals("success", save("leave", 1));
		// Traced: adminEmpId 12 (from P12), useStatus 0, empId 5 (the signed-in employee),
		// templateType 1, flowType 3, trackStr a,b and an empty relaEmps.
		assertEquals("12,0,5,1,3,a,b,", query("select adminEmpId || ',' || useStatus || ',' || empId || ',' || templateType"
				+ " || ',' || flowType || ',' || trackStr || ',' || relaEmps from TrackTemplate where templateName = 'leave'"));
		assertEquals("success", save("trip", 2));
		// The same name in the same type is refused; the same name in type 2 is accepted.
		assertEquals(TAKEN, save("leave", 1));
		assertEquals("success", save("leave", 2));
		// A name with a quote is stored and is still found as a duplicate.
		assertEquals("success", save("O'Brien", 1));
		assertEquals(TAKEN, save("O'Brien", 1));
		// Leaving out templateType yields fail.
		assertEquals("fail", call("save?flowType=3&templateName=x&trackStr=a&adminEmpId=P12"));
	}

	@Test
	public void delMarksTheTemplateDeleted() throws Exception {
		save("old", 1);
		assertEquals("success", call("del?templateId=" + idOf("old")));
		// del sets useStatus to 1 and moves modifyTime past createTime rather than deleting the
		// row.
		assertEquals("1", query("select useStatus from TrackTemplate where templateName = 'old' and modifyTime > createTime"));
	}

	@Test
	public void authorizeSetsTheAuthorizedEmployees() throws Exception {
		save("shared", 1);
		assertEquals("success", call("authorize?empstr=7,8&templateId=" + idOf("shared")));
		assertEquals("7,8", query("select relaEmps from TrackTemplate where templateName = 'shared'"));
	}

	@Test
	public void updateRenamesUnlessTheNameIsTakenInItsType() throws Exception {
		save("draft", 1);
		save("final", 1);
		String id = idOf("draft");
		// final is taken in type 1, while keeping the template's own name counts as free.
		assertEquals(TAKEN, call("update?templateName=final&templateId=" + id));
		assertEquals("success", call("update?templateName=draft&templateId=" + id));
		// each request reads what was written since its thread's last request
		for (int i = 0; i < 3; i++) {
			assertEquals("success", call("update?templateName=draft" + i + "&templateId=" + id));
			// The SQL change made between two requests must survive the second update, so that
			// request cannot be working from an entity cached by an earlier request; for i = 0 the
			// row ends as new0,r0.
			query("update TrackTemplate set relaEmps = 'r" + i + "' where templateId = " + id);
			assertEquals("success", call("update?templateName=new" + i + "&templateId=" + id));
			assertEquals("new" + i + ",r" + i, query("select templateName || ',' || relaEmps from TrackTemplate where templateId = " + id));
		}
	}
}
