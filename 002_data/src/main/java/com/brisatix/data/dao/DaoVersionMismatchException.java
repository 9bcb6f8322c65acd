/*
 * Raised as a DaoException subtype when a record's version disagrees.
 */
package com.brisatix.data.dao;

public class DaoVersionMismatchException extends DaoException {
	private static final long serialVersionUID = 1L;

	public DaoVersionMismatchException(String message) {
		super(message);
	}
}
