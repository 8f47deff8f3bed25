/*
 * Performs one-time installation setup when the container starts this servlet. On first run it
 * stamps the product record's setup time and replaces the loopback address in several system
 * records' URLs with this host's address. It also writes upload-directory paths into the
 * properties files of the sibling oa, cc, tc, hr and pb web apps. Those database changes are
 * committed only if every file write succeeds. On every start it also fills a missing serial
 * number, and for one specific version with no contract directory configured it rewrites a smaller
 * set of paths. Because it implements `ContainerServlet`, Tomcat hands it a `Wrapper`, which is
 * kept in a static field.
 */
package com.welvitor.web.init;

import com.welvitor.common.util.ConfigUtil;
import com.welvitor.common.util.ValidateUtil;
import com.sysadmin.dao.hibernate.ProductDAO;
import com.sysadmin.dao.hibernate.SystemDAO;
import com.sysadmin.domain.Product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;

import org.apache.catalina.ContainerServlet;
import org.apache.catalina.Wrapper;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class InitServlet extends HttpServlet implements ContainerServlet {

	private static final long serialVersionUID = -5344004062262411840L;

	/**
	 * Static, so every instance and any other class sees the last value passed to `setWrapper`.
	 */
	public static Wrapper wrapper;

	/**
	 * All work runs inside one try block: any exception is printed and startup continues, so a
	 * failed step leaves later steps undone.
	 */
	public final void init(ServletConfig conf) {
		try {
			Date now = new Date();
			ProductDAO productdao = new ProductDAO();
			Product product = productdao.findById(1);
			// A null setup time marks the first run. After a successful commit it is set, so this
			// block is skipped on later starts.
			if (product.getSetupTime() == null) {
				Session session = productdao.getSession();
				// One transaction covers the product and all system-record saves; it is committed
				// only after `initConf` returns true.
				Transaction tx = session.beginTransaction();
				product.setSetupTime(now);
				product.setUpdateTime(now);
				session.save(product);
				SystemDAO sysdao = new SystemDAO();
				// If the host lookup fails, the loopback address is kept, so the URL replacements
				// below leave the URLs unchanged.
				String ip = "127.0.0.1";
				try {
					ip = InetAddress.getLocalHost().getHostAddress();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Records with ids 1, 2, 3, 4, 7 and 1000 each get the same start date and host
				// substitution.
				com.sysadmin.domain.System sysoa = sysdao.findById(1);
				sysoa.setStartDate(now);
				sysoa.setSystemUrl(sysoa.getSystemUrl()
						.replaceAll("127.0.0.1", ip));
				session.save(sysoa);
				com.sysadmin.domain.System systc = sysdao.findById(2);
				systc.setStartDate(now);
				systc.setSystemUrl(systc.getSystemUrl().replaceAll("127.0.0.1",
						ip));
				session.save(systc);
				com.sysadmin.domain.System syscpm = sysdao.findById(3);
				syscpm.setStartDate(now);
				syscpm.setSystemUrl(syscpm.getSystemUrl().replaceAll(
						"127.0.0.1", ip));
				session.save(syscpm);
				com.sysadmin.domain.System syshr = sysdao.findById(4);
				syshr.setStartDate(now);
				syshr.setSystemUrl(syshr.getSystemUrl().replaceAll("127.0.0.1",
						ip));
				session.save(syshr);
				com.sysadmin.domain.System syshelp = sysdao.findById(7);
				syshelp.setStartDate(now);
				syshelp.setSystemUrl(syshelp.getSystemUrl().replaceAll(
						"127.0.0.1", ip));
				session.save(syshelp);
				com.sysadmin.domain.System syscc = sysdao.findById(1000);
				syscc.setStartDate(now);
				syscc.setSystemUrl(syscc.getSystemUrl().replaceAll("127.0.0.1",
						ip));
				session.save(syscc);
				// Example: a real path of "/opt/tomcat/webapps/cc" gives tomcatpath "/opt/tomcat/"
				// (two levels up) and basepath "/opt/" (three levels up).
				File ccdir = new File(conf.getServletContext().getRealPath("/"));
				String tomcatpath = ccdir.getParentFile().getParentFile()
						.getAbsolutePath()
						+ File.separator;
				String basepath = ccdir.getParentFile().getParentFile()
						.getParentFile().getAbsolutePath()
						+ File.separator;
				// On failure the JVM exits with status 0 and the transaction is never committed.
				// The setup time therefore stays null, and this whole block runs again on the next
				// start.
				if (initConf(basepath, tomcatpath)) {
					tx.commit();
					System.out.println(product.getCurentVersion() + "初始化成功！");
				} else {
					System.out.println(product.getCurentVersion() + "初始化失败！");
					System.exit(0);
				}

			}
			// The empty-string comparison is written first, so a null serial number is handled by
			// the second test rather than by a method call on null.
			if ("".equals(product.getSerialNo()) || null == product.getSerialNo()) {
				product.setSerialNo(UUID.randomUUID().toString());
				productdao.save(product);
			}
			// Reads the contract directory through `ConfigUtil`. The patch block below runs only
			// for the exact version literal and only when `ValidateUtil.isNull` reports that value
			// as unset.
			String HRCONTRACT_DIR = ConfigUtil.getInstance().getPropertyValue(
					"stfoa.properties", "UPLOAD_HRCONTRACT_DIR");
			if ("F11.8_sp0".equals(product.getCurentVersion())
					&& ValidateUtil.isNull(HRCONTRACT_DIR)) {
				// Same path derivation as on first run, but only the webmail, rte, hrcontract and
				// logo paths are written.
				File ccdir = new File(conf.getServletContext().getRealPath("/"));
				String basepath = ccdir.getParentFile().getParentFile()
						.getParentFile().getAbsolutePath()
						+ File.separator;
				System.out.println("初始化路径" + basepath);
				String tomcatpath = ccdir.getParentFile().getParentFile()
						.getAbsolutePath()
						+ File.separator;
				String path_webapps = tomcatpath + "webapps" + File.separator;
				String path_upload_oa = basepath + "upload" + File.separator
						+ "oa" + File.separator;
				String WEBMAIL_DIR = path_upload_oa + "webmail" + File.separator;
				String RTEATTACH_DIR = path_upload_oa + "rte" + File.separator;

				String path_upload_hr = basepath + "upload" + File.separator
						+ "hr" + File.separator;
				String UPLOAD_HRCONTRACT_DIR = path_upload_hr + "hrcontract"
						+ File.separator;
				String path_upload_cc = basepath + "upload" + File.separator
						+ "cc" + File.separator;
				String UPLOAD_LOGO_DIR = path_upload_cc + "logo"
						+ File.separator;

				String oafile = path_webapps + "oa" + File.separator
						+ "WEB-INF" + File.separator + "classes"
						+ File.separator + "conf" + File.separator
						+ "myoa.properties";
				// The properties file is loaded in full and then stored back. Keys not set here
				// survive, but original comments and ordering are not kept.
				InputStream is = new FileInputStream(oafile);
				System.out.println("OA" + oafile);
				Properties p = new Properties();
				p.load(is);
				p.setProperty("WEBMAIL_DIR", WEBMAIL_DIR);
				p.setProperty("RTEATTACH_DIR", RTEATTACH_DIR);
				// Opening the output stream truncates the file, so it must come after `load` has
				// finished reading it.
				OutputStream os = new FileOutputStream(oafile);
				p.store(os, "");
				os.close();
				is.close();

				System.out.println("CC");
				// The cc file receives both the contract and logo directories; the hr file below
				// receives only the contract directory.
				String ccfile = path_webapps + "cc" + File.separator
						+ "WEB-INF" + File.separator + "classes"
						+ File.separator + "conf" + File.separator
						+ "stfoa.properties";
				InputStream is2 = new FileInputStream(ccfile);
				Properties p2 = new Properties();
				p2.load(is2);
				p2.setProperty("UPLOAD_HRCONTRACT_DIR", UPLOAD_HRCONTRACT_DIR);
				p2.setProperty("UPLOAD_LOGO_DIR", UPLOAD_LOGO_DIR);
				OutputStream os2 = new FileOutputStream(ccfile);
				p2.store(os2, "");
				os2.close();
				is2.close();

				System.out.println("HR");
				String hrfile = path_webapps + "hr" + File.separator
						+ "WEB-INF" + File.separator + "classes"
						+ File.separator + "conf" + File.separator
						+ "stfoa.properties";
				InputStream is4 = new FileInputStream(hrfile);
				Properties p4 = new Properties();
				p4.load(is4);
				p4.setProperty("UPLOAD_HRCONTRACT_DIR", UPLOAD_HRCONTRACT_DIR);
				OutputStream os4 = new FileOutputStream(hrfile);
				p4.store(os4, "");
				os4.close();
				is4.close();
			}
		} catch (Exception e) {
			System.out.println("协同管理系统初始化失败！");
			e.printStackTrace();
		}
	}

	/**
	 * Builds directory paths under basepath/upload/{oa,hr,tc,cc,pb}/ plus a few under the webapps
	 * folder, then writes them into the oa, cc, tc, hr and pb properties files in that order. It
	 * returns false on the first exception, so files already rewritten stay changed.
	 */
	public static boolean initConf(String basepath, String tomcatpath) {
		try {
			String path_upload_oa = basepath + "upload" + File.separator + "oa"
					+ File.separator;
			String path_upload_hr = basepath + "upload" + File.separator + "hr"
					+ File.separator;
			String path_upload_tc = basepath + "upload" + File.separator + "tc"
					+ File.separator;
			String path_upload_cc = basepath + "upload" + File.separator + "cc"
					+ File.separator;
			String path_upload_pb = basepath + "upload" + File.separator + "pb"
					+ File.separator;

			String path_webapps = tomcatpath + "webapps" + File.separator;

			String MESSAGE_DIR = path_upload_oa + "message" + File.separator;
			String ATTACH_DIR = path_upload_oa + "attachment" + File.separator;
			String SPACE_DIR = path_upload_oa + "space" + File.separator;
			String MESSAGE_PICTURE_DIR = path_upload_oa + "messagepicture"
					+ File.separator;
			String DIARY_DIR = path_upload_oa + "diary" + File.separator;
			String WEBMAIL_DIR = path_upload_oa + "webmail" + File.separator;
			String RTEATTACH_DIR = path_upload_oa + "rte" + File.separator;
			String RESUME_DIR = path_upload_hr + "resume" + File.separator;
			String TEMPLATE_DIR = path_upload_hr + "template" + File.separator;
			String UPLOAD_TEMP_DIR_HR = path_upload_hr + "temp" + File.separator;
			String UPLOAD_PICTRUE_DIR = path_upload_hr + "pictrue"
					+ File.separator;
			String UPLOAD_HRCONTRACT_DIR = path_upload_hr + "hrcontract"
					+ File.separator;
			// This is the only path here built without a trailing separator.
			String HELP_DIR = path_webapps + "help";
			// The FLV course directory sits inside the tc web app, while the SWF course directory
			// sits under the upload tree.
			String UPLOAD_COURSE_FLV_DIR = path_webapps + "tc" + File.separator
					+ "courseware" + File.separator;
			String UPLOAD_TEMP_DIR_OA = path_upload_oa + "temp" + File.separator;
			String MESSAGE_BACKUP_DIR = path_upload_oa + "messagebackup"
					+ File.separator;
			String ATTACH_BACKUP_DIR = path_upload_oa + "attachmentbackup"
					+ File.separator;
			String UPLOAD_COURSE_SWF_DIR = path_upload_tc + "courseware"
					+ File.separator;
			String UPDATE_DIR = path_upload_cc + "update" + File.separator;
			String UPLOAD_LOGO_DIR = path_upload_cc + "logo" + File.separator;
			String ATTACH_PAYSHEET_DIR = path_upload_pb + "paysheet"
					+ File.separator;
			String ATTACH_CONTRACT_DIR = path_upload_pb + "contract"
					+ File.separator;

			String oafile = path_webapps + "oa" + File.separator + "WEB-INF"
					+ File.separator + "classes" + File.separator + "conf"
					+ File.separator + "myoa.properties";
			InputStream is = new FileInputStream(oafile);
			Properties p = new Properties();
			p.load(is);
			p.setProperty("MESSAGE_DIR", MESSAGE_DIR);
			p.setProperty("ATTACH_DIR", ATTACH_DIR);
			p.setProperty("DIARY_DIR", DIARY_DIR);
			p.setProperty("SPACE_DIR", SPACE_DIR);
			p.setProperty("MESSAGE_PICTURE_DIR", MESSAGE_PICTURE_DIR);
			p.setProperty("WEBMAIL_DIR", WEBMAIL_DIR);
			p.setProperty("RTEATTACH_DIR", RTEATTACH_DIR);
			OutputStream os = new FileOutputStream(oafile);
			p.store(os, "");
			os.close();
			is.close();

			String ccfile = path_webapps + "cc" + File.separator + "WEB-INF"
					+ File.separator + "classes" + File.separator + "conf"
					+ File.separator + "stfoa.properties";
			InputStream is2 = new FileInputStream(ccfile);
			Properties p2 = new Properties();
			p2.load(is2);
			p2.setProperty("MESSAGE_PICTURE_DIR", MESSAGE_PICTURE_DIR);
			p2.setProperty("MESSAGE_DIR", MESSAGE_DIR);
			p2.setProperty("MESSAGE_BACKUP_DIR", MESSAGE_BACKUP_DIR);
			p2.setProperty("ATTACH_DIR", ATTACH_DIR);
			p2.setProperty("ATTACH_BACKUP_DIR", ATTACH_BACKUP_DIR);
			p2.setProperty("SPACE_DIR", SPACE_DIR);
			// The cc and hr files share the key UPLOAD_TEMP_DIR but receive different values: the
			// oa temp folder for cc and the hr temp folder for hr.
			p2.setProperty("UPLOAD_TEMP_DIR", UPLOAD_TEMP_DIR_OA);
			p2.setProperty("HELP_DIR", HELP_DIR);
			p2.setProperty("UPLOAD_COURSE_FLV_DIR", UPLOAD_COURSE_FLV_DIR);
			p2.setProperty("UPLOAD_COURSE_SWF_DIR", UPLOAD_COURSE_SWF_DIR);
			p2.setProperty("UPDATE_DIR", UPDATE_DIR);
			p2.setProperty("UPLOAD_PICTRUE_DIR", UPLOAD_PICTRUE_DIR);
			p2.setProperty("UPLOAD_HRCONTRACT_DIR", UPLOAD_HRCONTRACT_DIR);
			p2.setProperty("UPLOAD_LOGO_DIR", UPLOAD_LOGO_DIR);
			OutputStream os2 = new FileOutputStream(ccfile);
			p2.store(os2, "");
			os2.close();
			is2.close();

			String tcfile = path_webapps + "tc" + File.separator + "WEB-INF"
					+ File.separator + "classes" + File.separator + "conf"
					+ File.separator + "stfoa.properties";
			InputStream is3 = new FileInputStream(tcfile);
			Properties p3 = new Properties();
			p3.load(is3);
			p3.setProperty("UPLOAD_COURSE_SWF_DIR", UPLOAD_COURSE_SWF_DIR);
			OutputStream os3 = new FileOutputStream(tcfile);
			p3.store(os3, "");
			os3.close();
			is3.close();

			String hrfile = path_webapps + "hr" + File.separator + "WEB-INF"
					+ File.separator + "classes" + File.separator + "conf"
					+ File.separator + "stfoa.properties";
			InputStream is4 = new FileInputStream(hrfile);
			Properties p4 = new Properties();
			p4.load(is4);
			p4.setProperty("RESUME_DIR", RESUME_DIR);
			p4.setProperty("TEMPLATE_DIR", TEMPLATE_DIR);
			p4.setProperty("UPLOAD_TEMP_DIR", UPLOAD_TEMP_DIR_HR);
			p4.setProperty("UPLOAD_PICTRUE_DIR", UPLOAD_PICTRUE_DIR);
			p4.setProperty("UPLOAD_HRCONTRACT_DIR", UPLOAD_HRCONTRACT_DIR);
			OutputStream os4 = new FileOutputStream(hrfile);
			p4.store(os4, "");
			os4.close();
			is4.close();

			String pbfile = path_webapps + "pb" + File.separator + "WEB-INF"
					+ File.separator + "classes" + File.separator + "conf"
					+ File.separator + "pb.properties";
			InputStream is5 = new FileInputStream(pbfile);
			Properties p5 = new Properties();
			p5.load(is5);
			// The pb app uses its own file name, pb.properties, rather than stfoa.properties.
			p5.setProperty("ATTACH_CONTRACT_DIR", ATTACH_CONTRACT_DIR);
			p5.setProperty("ATTACH_PAYSHEET_DIR", ATTACH_PAYSHEET_DIR);
			OutputStream os5 = new FileOutputStream(pbfile);
			p5.store(os5, "");
			os5.close();
			is5.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public Wrapper getWrapper() {
		return wrapper;
	}

	/**
	 * Writes the static field, so a second servlet instance would overwrite the wrapper seen by
	 * the first.
	 */
	public void setWrapper(Wrapper wrapper) {
		InitServlet.wrapper = wrapper;
	}

}
