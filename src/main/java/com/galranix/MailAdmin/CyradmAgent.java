/*
 * Runs an external script for mailbox operations and returns the script's standard output as one
 * string. The static pSScriptPath_ is split on whitespace, so it may hold an interpreter and a
 * script, and the operation flag (-cm, -dm, -lq or -sq) and its arguments follow it. run joins the
 * output lines as bracketed pieces and catches exceptions, appending each one to the same string.
 */
package com.galranix.MailAdmin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Cyradm Agent Class
 */
class CyradmAgent {

	static String pSScriptPath_;

	static String createMailbox(String sId) {

		return run(command("-cm", sId));
	}

	static String deleteMailbox(String sId) {

		return run(command("-dm", sId));
	}

	static String listQuota(String sId) {

		return run(command("-lq", sId));
	}

	static String setQuota(String sId, String sQuota) {

		return run(command("-sq", sId, sQuota));
	}

	private static String[] command(String... saArgs) {

		List<String> lsCommand = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(pSScriptPath_);
		while(st.hasMoreTokens()) {
			lsCommand.add(st.nextToken());
		}
		for(String sArg : saArgs) {
			lsCommand.add(sArg);
		}
		return lsCommand.toArray(new String[lsCommand.size()]);
	}

	static String exec(String sCommand) {

		// exec splits a whole command line on whitespace, so an argument that contains spaces
		// cannot be passed this way.
		StringTokenizer st = new StringTokenizer(sCommand);
		String[] saCommand = new String[st.countTokens()];
		for(int i = 0; st.hasMoreTokens(); i++) {
			saCommand[i] = st.nextToken();
		}
		return run(saCommand);
	}

	private static String run(String[] saCommand) {

		Process process = null;
		String sMessage = "";

		try {
            // 標準エラーはサーバのログへ流し、子プロセスを止めない
            process = new ProcessBuilder(saCommand).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            InputStream is = process.getInputStream();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                String sLine = null;

                while((sLine = br.readLine()) != null) {
                	// For example, output lines "ok" and "done" give "[ok][done]".
                	sMessage += "[" + sLine + "]";
                }
            }
            process.waitFor();
        } catch (Exception e) {
            System.out.println(sMessage);
            e.printStackTrace();
            // 失敗は返すメッセージに残し、ログに記録させる
            sMessage += "[" + e + "]";
        }

		return sMessage;
	}
}
