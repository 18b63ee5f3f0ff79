/*
 * Checked exception carrying no data beyond its type.
 */
package com.galranix.MailAdmin;

public class SessionException extends Exception 
{
	private static final long serialVersionUID = 1L;

}
