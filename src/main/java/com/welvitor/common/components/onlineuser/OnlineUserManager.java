/*
 * One process-wide map from employee id to the id of the session that signed in last, held in a
 * ConcurrentHashMap so request threads can update and read it at once.
 */
package com.welvitor.common.components.onlineuser;

import com.stfoa.domain.Employee;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * Remembers the session each employee signed in with last; only that session
 * is valid for the employee.
 */
public class OnlineUserManager {

	private static final OnlineUserManager instance = new OnlineUserManager();

	private Map<Integer, String> sessionIds = new ConcurrentHashMap<Integer, String>();

	public static OnlineUserManager getInstance() {
		return instance;
	}

	/**
	 * Overwrites any earlier entry: after login(A, emp 3) then login(B, emp 3) the map holds 3 to
	 * B, so isValidUser(A, emp 3) is false. ConcurrentHashMap rejects null keys, so empId must be
	 * set.
	 */
	public void login(HttpSession session, Employee employee) {
		sessionIds.put(employee.getEmpId(), session.getId());
	}

	/**
	 * An employee who never logged in gives null from the map, and equals(null) is false.
	 */
	public boolean isValidUser(HttpSession session, Employee employee) {
		return session.getId().equals(sessionIds.get(employee.getEmpId()));
	}
}
