/*
 * Loads a Product by id through the calling thread's shared session; Session.get returns null when
 * no row has that id.
 */
package com.sysadmin.dao.hibernate;

import com.sysadmin.domain.Product;
import com.welvitor.dao.hibernate.BaseHibernateDAO;

public class ProductDAO extends BaseHibernateDAO {

	public Product findById(Integer id) {
		return getSession().get(Product.class, id);
	}
}
