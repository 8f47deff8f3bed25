/*
 * The SessionFactory is built once, at class load, from Hibernate's default configuration file.
 * getSession opens a session on a thread's first call and hands every later call the same one
 * until closeSession, which each request must reach so a pooled thread starts its next request on
 * a new session.
 */
package com.welvitor.dao.hibernate;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * One Hibernate session per thread, shared by all DAOs of that thread.
 */
public class BaseHibernateDAO {

	private static final SessionFactory sessionFactory = new Configuration()
			.configure().buildSessionFactory();

	private static final ThreadLocal<Session> threadSession = new ThreadLocal<Session>();

	public Session getSession() {
		Session session = threadSession.get();
		if (session == null) {
			session = sessionFactory.openSession();
			threadSession.set(session);
		}
		return session;
	}

	/**
	 * getSession returns the same session both times, so the save runs inside the transaction just
	 * begun.
	 */
	public void save(Object entity) {
		Transaction tx = getSession().beginTransaction();
		getSession().save(entity);
		tx.commit();
	}

	public static void closeSession() {
		Session session = threadSession.get();
		// The thread's slot is cleared before close, so it is empty even if close throws; with no
		// session open the call does nothing.
		threadSession.remove();
		if (session != null) {
			session.close();
		}
	}
}
