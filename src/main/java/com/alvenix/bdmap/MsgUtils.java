/*
 * Builds a Target from a stored message by reading key=value fields out of its content text. If
 * the target id matches an entry in the all-targets group kept by TargetUitls, the stored terminal
 * name and id replace the parsed ones. System messages ("sys") carry termName, termId and target,
 * and take their time from the message's creation time. All other messages must also carry trk and
 * trkDate, and the trkDate text is used as is. The returned Target is never null: when no usable
 * field is found it holds only an empty target name and terminal id.
 */
package com.alvenix.bdmap;

import android.text.TextUtils;

import com.alvenix.dto.InfoMationData;
import com.alvenix.dto.Target;
import com.alvenix.utils.TimeProcess;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgUtils {
    /**
     * Each pattern captures a value up to the next ';' or '&', but group() returns the whole match
     * including the key, so each value is cut out with substring at the key's length: "termName="
     * is 9 characters, so "termName=Car1;termId=7" yields "Car1".
     */
    public static Target getContent(InfoMationData infoMationData) {
	Pattern pName;
	Pattern pTerminalId;
	Pattern pTargetName;
	Pattern pTargetId;
	Pattern pTracktime;
	Matcher matcherName;
	Matcher matcherTerminalId;
	Matcher matcherTargetName;
	Matcher matcherTargetId;
	Matcher matcherTracktime;
	List<Target> allTargets;

	String term_name = "";
	String term_id = "";
	String target_name = "";
	String target_id = "";
	String trkDate = "";

	// Preset to empty strings so callers get "" for these two fields when parsing finds nothing.
	Target instaceTarget = new Target();
	instaceTarget.setTargetName("");
	instaceTarget.setTermId("");
	if ("sys".equals(infoMationData.getType())) {
	    // 系统消息
	    pName = Pattern.compile("termName=([^;\\&]*)");
	    pTerminalId = Pattern.compile("termId=([^;\\&]*)");
	    pTargetId = Pattern.compile("target=([^;\\&]*)");
	    matcherName = pName.matcher(infoMationData.getContent());
	    matcherTerminalId = pTerminalId.matcher(infoMationData.getContent());
	    matcherTargetId = pTargetId.matcher(infoMationData.getContent());
	    // The terminal fields are copied only when both termName and termId are present; the
	    // target id alone is enough to attempt the lookup below.
	    if ((matcherTargetId.find())) {
		if (matcherName.find() && matcherTerminalId.find()) {
		    term_name = matcherName.group();
		    term_name = term_name.substring(9, term_name.length());
		    term_id = matcherTerminalId.group();
		    term_id = term_id.substring(7, term_id.length());
		    target_id = matcherTargetId.group();
		    target_id = target_id.substring(7, target_id.length());
		    // In this branch the time comes from the message's creation time, formatted through
		    // TimeProcess and stored through setIcon.
		    trkDate = TimeProcess.toSmsTime(TimeProcess
			    .toTime(infoMationData.getCreateTime()));

		    instaceTarget.setName(term_name);
		    instaceTarget.setTermId(term_id);
		    instaceTarget.setTargetId(target_id);
		    instaceTarget.setIcon(trkDate);
		}
		// group() works here only because find() was already called on this matcher in the
		// enclosing condition; without that call it would throw IllegalStateException.
		target_id = matcherTargetId.group();
		target_id = target_id.substring(7, target_id.length());
		// A stored target with the same id takes precedence: its name and terminal id overwrite
		// the parsed ones, and the loop stops at the first match.
		allTargets = TargetUitls.getAllTargets();
		Target target;
		for (int i = 0; i < allTargets.size(); i++) {
		    target = allTargets.get(i);
		    if (target != null) {
			if (!TextUtils.isEmpty(target.getTargetId())) {
			    if (target.getTargetId().equals(target_id)) {
				instaceTarget.setName(target.getName());
				instaceTarget.setTermId(target.getTermId());
				instaceTarget.setTargetId(target_id);
				instaceTarget.setIcon(TimeProcess.toSmsTime(TimeProcess
					.toTime(infoMationData.getCreateTime())));
				return instaceTarget;
			    }
			}
		    }
		}
	    }

	    return instaceTarget;
	}

	pName = Pattern.compile("termName=([^;\\&]*)");
	pTerminalId = Pattern.compile("termId=([^;\\&]*)");
	pTargetName = Pattern.compile("trk=([^;\\&]*)");
	pTargetId = Pattern.compile("target=([^;\\&]*)");
	pTracktime = Pattern.compile("trkDate=([^;\\&]*)");
	matcherName = pName.matcher(infoMationData.getContent());
	matcherTerminalId = pTerminalId.matcher(infoMationData.getContent());
	matcherTargetName = pTargetName.matcher(infoMationData.getContent());
	matcherTargetId = pTargetId.matcher(infoMationData.getContent());
	matcherTracktime = pTracktime.matcher(infoMationData.getContent());
	// All three of trk, target and trkDate must be present or nothing is parsed; &&
	// short-circuits, so a missing trk skips the other two finds.
	if ((matcherTargetName.find() && matcherTargetId.find() && matcherTracktime
		.find())) {
	    if (matcherName.find() && matcherTerminalId.find()) {
		term_name = matcherName.group();
		term_name = term_name.substring(9, term_name.length());
		term_id = matcherTerminalId.group();
		term_id = term_id.substring(7, term_id.length());
		target_name = matcherTargetName.group();
		// substring(4) drops "trk=", and substring(8) below drops "trkDate=", so "trkDate=abc"
		// yields "abc".
		target_name = target_name.substring(4, target_name.length());
		target_id = matcherTargetId.group();
		target_id = target_id.substring(7, target_id.length());
		trkDate = matcherTracktime.group();
		trkDate = trkDate.substring(8, trkDate.length());

		instaceTarget.setName(term_name);
		instaceTarget.setTermId(term_id);
		instaceTarget.setTargetId(target_id);
		instaceTarget.setTargetName(target_name);
		instaceTarget.setIcon(trkDate);
	    }
	    target_id = matcherTargetId.group();
	    target_id = target_id.substring(7, target_id.length());
	    target_name = matcherTargetName.group();
	    target_name = target_name.substring(4, target_name.length());
	    allTargets = TargetUitls.getAllTargets();
	    String temp = matcherTracktime.group();
	    trkDate = temp.substring(8,
		    temp.length());
	    Target target;
	    for (int i = 0; i < allTargets.size(); i++) {
		target = allTargets.get(i);
		if (target != null) {
		    if (!TextUtils.isEmpty(target.getTargetId())) {
			// On a match the stored name and terminal id replace the parsed ones, while the parsed
			// target name and trkDate are kept.
			if (target.getTargetId().equals(target_id)) {
			    instaceTarget.setName(target.getName());
			    instaceTarget.setTermId(target.getTermId());
			    instaceTarget.setTargetId(target_id);
			    instaceTarget.setTargetName(target_name);
			    instaceTarget.setIcon(trkDate);
			    return instaceTarget;
			}
		    }
		}
	    }
	}
	// Reached when a required key is missing or no stored target matches; the Target then holds
	// only what was parsed, or the empty presets.
	return instaceTarget;
    }
}
