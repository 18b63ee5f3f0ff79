/*
 * Serializable record of a session's identity: ID, domain, created and modified times, and admin,
 * active and ghost flags, which all start false. The fields are package-private, so same-package
 * code fills them, and the getters only read them.
 */
package com.galranix.MailAdmin;

import java.io.Serializable;
import java.util.Date;

public class Ticket implements Serializable
{
	static final long serialVersionUID = 1L;

    String pSId;
    String pSDomain;
    Date pDateCreated;
    Date pDateModified;
	boolean pBIsAdmin = false; 
    boolean pBIsActive = false;
    boolean pBIsGhost = false;
	
	public String getId(){
		return pSId;
	}
	public String getDomain(){
		return pSDomain;
	}
	public Date getCreated(){
		return pDateCreated;
	}
	public Date getModified(){
		return pDateModified;
	}
	public boolean isAdmin(){
		return pBIsAdmin;
	}
	public boolean isActive(){
		return pBIsActive;
	}
	public boolean isGhost(){
		return pBIsGhost;
	}
}
