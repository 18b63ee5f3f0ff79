/*
 * A checked exception with no fields or message of its own.
 */
package com.galranix.MailAdmin;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;
}
