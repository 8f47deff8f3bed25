/*
 * Loads a System entity by id through the thread's shared session; the type is written fully
 * qualified because plain System here means java.lang.System.
 */
package com.sysadmin.dao.hibernate;

import com.welvitor.dao.hibernate.BaseHibernateDAO;

public class SystemDAO extends BaseHibernateDAO {

	public com.sysadmin.domain.System findById(Integer id) {
		return getSession().get(com.sysadmin.domain.System.class, id);
	}
}
