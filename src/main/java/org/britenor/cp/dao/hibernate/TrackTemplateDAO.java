package org.britenor.cp.dao.hibernate;

import com.welvitor.dao.hibernate.BaseHibernateDAO;

import org.britenor.cp.domain.TrackTemplate;

public class TrackTemplateDAO extends BaseHibernateDAO {

	public TrackTemplate findById(Long id) {
		return getSession().get(TrackTemplate.class, id);
	}

	/**
	 * The HQL must yield one numeric row, such as a count; casting to Number accepts whichever
	 * numeric type Hibernate returns.
	 */
	public long queryCountByHQL(String hql) {
		return ((Number) getSession().createQuery(hql).uniqueResult())
				.longValue();
	}
}
