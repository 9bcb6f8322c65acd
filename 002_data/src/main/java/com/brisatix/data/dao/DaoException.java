package com.brisatix.data.dao;

/**
 * Unchecked failure of a dao operation.
 */
public class DaoException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DaoException(String message) {
		super(message);
	}
}
