/*
 * Computes mailbox and domain quota usage for display. When the static agent flag is set, it gets
 * text from CyradmAgent.listQuota and takes the used amount from each "[QUOTA:used/limit]" match;
 * otherwise the used amount is unknown. Per-mailbox results go into MailboxInfo as a display
 * string, a used number and a level from 0 to 3 against the 70/90/99 percent thresholds.
 * setMailboxesUsed returns the summed used and quota values, and setDomainUsedString turns these
 * into the domain's string, level and remaining assignable quota.
 */
package com.galranix.MailAdmin;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuotaManager {
	static boolean pBCyradmAgent_;
	static int pNSizeLevel1_ = 70;
	static int pNSizeLevel2_ = 90;
	static int pNSizeLevel3_ = 99;

	/**
	 * Group 1 captures the digits before the slash, possibly none; the limit digits are matched
	 * but not captured.
	 */
	private static Pattern pvPattern = Pattern.compile("\\[QUOTA:([\\d]*)/\\d*\\]");
	
	/**
	 * Returns the used amount, or -1 when it is unknown: agent off, no match, or an empty digit
	 * group.
	 */
	static int setMailboxUsed(MailboxInfo boxInfo){
		String[] sRes = {"",""};
		if(pBCyradmAgent_){
			Matcher matcher = pvPattern.matcher(CyradmAgent.listQuota(boxInfo.getId()));
			if(matcher.find()){
				sRes = matcher.group(1).split("/", 2);
			}
		}
		return setMailboxUsed(boxInfo, sRes[0]).pNUsed;
	}
	
	private static MailboxInfo setMailboxUsed(MailboxInfo boxInfo, String sRes){
		if(sRes.equals("")){
			boxInfo.pSUsed = "？/" + boxInfo.getQuotaString();
			boxInfo.pNUsed = -1;
		}else{
			boxInfo.pNUsed = Integer.parseInt(sRes);
			// Integer percent, e.g. 45 used of 60 gives 75, which is level 1. No quota (-1) counts
			// as 0%, a quota of 0 as full.
			int nP = boxInfo.pNQuota > 0 ? 100 * boxInfo.pNUsed / boxInfo.pNQuota : boxInfo.pNQuota == 0 ? 100 : 0;
			boxInfo.pSUsed = sRes + "/" + boxInfo.getQuotaString() + "(" + nP + "%)"; 
			if(nP < pNSizeLevel1_)boxInfo.pNSizeLevel = 0;
			else if(nP < pNSizeLevel2_)boxInfo.pNSizeLevel = 1;
			else if(nP < pNSizeLevel3_)boxInfo.pNSizeLevel = 2;
			else boxInfo.pNSizeLevel = 3;
			
		}
		return boxInfo;
	}
	/**
	 * Sends all IDs in one listQuota call, separated by spaces, and pairs the matches with list
	 * entries by position, so the output must follow the ID order. Returns {used, quota} sums,
	 * each -1 if any counted box lacked a value.
	 */
	static int[] setMailboxesUsed(List<MailboxInfo> lsMailboxes){
		int nUsed = 0, nQuota = 0;
		boolean bUsed = true, bQuota = true;
		if(pBCyradmAgent_){
			String sIds = "";
			Iterator<MailboxInfo> iBoxes = lsMailboxes.iterator();
			while(iBoxes.hasNext()){
				sIds += iBoxes.next().pSId + " ";
			}
			Matcher matcher = pvPattern.matcher(CyradmAgent.listQuota(sIds));
			int nCount = 0;

			while(matcher.find()){
				// Boxes beyond the last match are left unchanged and are not summed.
				MailboxInfo boxInfo = lsMailboxes.get(nCount);
				setMailboxUsed(boxInfo, matcher.group(1).split("/", 2)[0]);
				if(boxInfo.pNUsed == -1)bUsed = false;
				else nUsed += boxInfo.pNUsed;
				if(boxInfo.pNQuota == -1)bQuota = false;
				else nQuota += boxInfo.pNQuota;
				nCount++;
			}
		}else{
			// Used is unknown for every box without the agent, so only quotas are summed.
			bUsed = false;
			Iterator<MailboxInfo> iBoxes = lsMailboxes.iterator();
			while(iBoxes.hasNext()){
				MailboxInfo boxInfo = iBoxes.next();
				setMailboxUsed(boxInfo,"");
				if(boxInfo.pNQuota == -1)bQuota = false;
				else nQuota += boxInfo.pNQuota;
			}
		}
		int[] nAmount = {-1, -1};
		if(bUsed)nAmount[0] = nUsed;
		if(bQuota)nAmount[1] = nQuota;
		return nAmount;
	}
	
	/**
	 * Builds "used/summed mailbox quotas/domain quota". A domain quota of -1 means unlimited: the
	 * level is 0 and the quotable fields are not touched.
	 */
	static DomainInfo setDomainUsedString(DomainInfo domainInfo, int[] nAmount){
		String sUsed = "？", sSize = "無制限";
		if(nAmount[0] > - 1)sUsed = String.valueOf(nAmount[0]);
		if(nAmount[1] > - 1)sSize = String.valueOf(nAmount[1]);
		
		if(domainInfo.getQuota() == -1){
			domainInfo.pSUsed = sUsed + "/" + sSize +"/無制限";
			domainInfo.pNSizeLevel = 0;
		}else{
			if(nAmount[0] > -1 && nAmount[1] > -1 && domainInfo.getQuota() > 0){
				int nP = 100 * nAmount[0] / domainInfo.getQuota();
				domainInfo.pSUsed = sUsed + "/" + sSize + "/" + domainInfo.getQuota() + "(" + nP + "%)";
				if(nP < pNSizeLevel1_)domainInfo.pNSizeLevel = 0;
				else if(nP < pNSizeLevel2_)domainInfo.pNSizeLevel = 1;
				else if(nP < pNSizeLevel3_)domainInfo.pNSizeLevel = 2;
				else domainInfo.pNSizeLevel = 3;
				// The level is forced to 3 when the mailbox quotas together exceed the domain
				// quota, e.g. 1200 assigned against 1000, whatever the percent used.
				if(nAmount[1] > domainInfo.getQuota())domainInfo.pNSizeLevel = 3;
			}else{
				domainInfo.pSUsed = sUsed + "/" + sSize +"/" + domainInfo.getQuota();
				// With usage unknown, the level is 3 if the summed quota is unknown or over the
				// domain quota; otherwise it keeps its prior value.
				if(nAmount[1] == -1 || nAmount[1] > domainInfo.getQuota())domainInfo.pNSizeLevel = 3;
			}
			// The remaining assignable quota, e.g. 1000 minus 800 gives 200. Zero or less, or an
			// unknown summed quota (-1), is stored as -2 with a display string.
			domainInfo.pNQuotable = domainInfo.getQuota() - nAmount[1];
			if(nAmount[1] > -1 && domainInfo.pNQuotable > 0){
				domainInfo.pSQuotable = String.valueOf(domainInfo.pNQuotable);
			}else{
				domainInfo.pNQuotable = -2;
				domainInfo.pSQuotable = "割当不可";
			}
		}
		return domainInfo;
	}
	
	
}
