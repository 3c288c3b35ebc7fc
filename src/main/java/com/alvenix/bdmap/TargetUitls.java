/*
 * Keeps the app's target groups in one static list shared by all its methods, which fill, reorder,
 * edit and query it. Group 0 is the all-targets group built by setTargetToGroup(List, String), and
 * getAllTargets and getAddTargetNotIn read it as such. Groups filled by that method or added by
 * addGroup get a blank Target at the head of their target lists, which is why getAllTargets starts
 * at index 1. A follow flag marks the followed group; the setFollowGroup overloads and removeGroup
 * move it.
 */
package com.alvenix.bdmap;

import android.text.TextUtils;

import com.alvenix.dto.Group;
import com.alvenix.dto.ProfileItem;
import com.alvenix.dto.Target;
import com.alvenix.utils.L;

import java.util.ArrayList;
import java.util.List;

public class TargetUitls {
    /**
     * getGroups returns this same list object, so changes made through it show up here too.
     */
    static List<Group> mGroups = new ArrayList<Group>();

    public static void LogGroups() {
	for (Group group : mGroups) {
	    if (group != null) {
		L.d("分组目标数量" + group.getTargets().size());
	    } else {
		L.d("group null");
	    }
	}
    }

    /**
     * clear() plus addAll keeps the same list object, so a list obtained earlier from getGroups
     * sees the new groups.
     */
    public static void addGroups(List<Group> groups) {
	L.d("mGroups.clear()");
	mGroups.clear();
	mGroups.addAll(groups);
	LogGroups();
    }

    /**
     * The blank Target goes first, matching the placeholder setTargetToGroup puts at the head of
     * each group; the group itself is appended at the end.
     */
    public static void addGroup(Group group) {
	group.getTargets().add(new Target());
	mGroups.add(group);
    }

    /**
     * If the removed group was followed, the flag is given to the group at index 0 before removal.
     */
    public static void removeGroup(int position) {
	if (mGroups.get(position).isFollow()) {
	    // 当移除关注情况下，默认第一个分组为关注分组
	    mGroups.get(0).setFollow(true);
	}
	mGroups.remove(position);
    }

    public static void renameGroup(int position, String name) {
	mGroups.get(position).setName(name);
    }

    /**
     * to is an index into the list after removal: with [A, B, C], dropGroup(0, 2) removes A to
     * leave [B, C], then inserts it at 2, giving [B, C, A].
     */
    public static void dropGroup(int from, int to) {
	Group group = mGroups.get(from);
	mGroups.remove(from);
	mGroups.add(to, group);

	for (Group _group : mGroups) {
	    L.d(_group.getName());
	}
    }

    /**
     * Each existing group gets a placeholder, then, for each id in its targetIdList in order, the
     * first Target in targets with that id; ids with no match are skipped. A new group with id
     * "0", the title, a placeholder and every target is then inserted at index 0, becoming the
     * all-targets group. A second call adds another placeholder to each group and another group at
     * index 0.
     */
    public static void setTargetToGroup(List<Target> targets, String title) {
	for (Group group : mGroups) {
	    group.getTargets().add(new Target());
	    if (group != null) {
		if (group.getTargetIdList() != null) {
		    List<String> targetIdList = group.getTargetIdList();
		    for (int i = 0; i < targetIdList.size(); i++) {
			String targetId = targetIdList.get(i);
			if (targetId != null) {
			    if (!TextUtils.isEmpty(targetId)) {
				for (Target target : targets) {
				    if (target != null) {
					if (!TextUtils
						.isEmpty(target.getTargetId())) {
					    if (targetId.equals(target
						    .getTargetId())) {
						group.getTargets().add(target);
						break;
					    }
					}
				    }
				}
			    }
			}
		    }
		}
	    }
	}
	Group group = new Group();
	group.setId("0");
	group.setName(title);
	group.getTargets().add(new Target());
	group.getTargets().addAll(targets);
	mGroups.add(0, group);
	LogGroups();
    }

    /**
     * 设置关注分组
     */
    public static void setFollowGroup(List<ProfileItem> pro) {
	boolean isDefaultGroup = false;
	// Only the first ProfileItem is read, and its value is taken as the followed group's id. Flags
	// are only ever set here, so other groups keep any flag they already had.
	if (pro != null && !pro.isEmpty()) {
	    ProfileItem profileItem = pro.get(0);
	    String followGroupId = profileItem.getPropValue();
	    for (Group group : mGroups) {
		if (group != null) {
		    if (!TextUtils.isEmpty(group.getId())) {
			if (group.getId().equals(followGroupId)) {
			    isDefaultGroup = true;
			    group.setFollow(true);
			    break;
			}
		    }
		}
	    }
	}

	// Falls back to group 0 when no group id matched or pro was null or empty.
	if (!isDefaultGroup) {
	    L.d("没有设置默认分组");
	    if (mGroups.size() > 0) {
		mGroups.get(0).setFollow(true);
	    } else {
		L.e("没有分组，请检查。");
	    }
	} else {
	    L.d("有默认分组");
	}
    }

    /**
     * 直接传设置关注分组
     */
    public static void setFollowGroup(int index) {
	// A negative index passes this check and leaves every group unflagged; any other valid index
	// flags exactly that group and clears the rest.
	if (index >= mGroups.size()) {
	    L.e("设置关注分组数组越界，请检查。");
	    return;
	}
	for (int i = 0; i < mGroups.size(); i++) {
	    if (index == i) {
		mGroups.get(i).setFollow(true);
	    } else {
		mGroups.get(i).setFollow(false);
	    }
	}

    }

    public static Group getFollowGroup() {
	// Returns the first flagged group, or null when none is flagged or the list is empty.
	for (Group group : mGroups) {
	    if (group != null) {
		if (group.isFollow()) {
		    return group;
		}
	    }
	}
	return null;
    }

    /**
     * 获取关注分组下标
     */
    public static int getFollowPosition() {
	// Returns 0 both when group 0 is followed and when no group is, so callers cannot tell those
	// cases apart.
	for (int i = 0; i < mGroups.size(); i++) {
	    if (mGroups.get(i).isFollow()) {
		return i;
	    }
	}
	return 0;
    }

    public static List<Group> getTempGroups() {
	// Groups and target lists are new, but the Target objects are the same instances, so editing a
	// target through the copy changes it in mGroups, while adding to or removing from the copy's
	// lists does not.
	List<Group> mTempGroups = new ArrayList<Group>();
	for (Group group : mGroups) {
	    Group tempGroup = new Group();
	    tempGroup.setFollow(group.isFollow());
	    tempGroup.setId(group.getId());
	    tempGroup.setName(group.getName());
	    List<Target> targets = new ArrayList<Target>();
	    targets.addAll(group.getTargets());
	    tempGroup.setTargets(targets);
	    mTempGroups.add(tempGroup);
	}
	return mTempGroups;
    }

    public static List<Group> getGroups() {
	return mGroups;
    }

    /**
     * Returns group 0's targets whose id appears nowhere in group index, found by comparing every
     * pair; an entry with an empty id never counts as present, so it is always returned.
     */
    public static List<Target> getAddTargetNotIn(int index) {
	List<Target> ins = new ArrayList<Target>();

	boolean isIN = false;
	for (int i = 0; i < mGroups.get(0).getTargets().size(); i++) {
	    isIN = false;
	    for (int j = 0; j < mGroups.get(index).getTargets().size(); j++) {
		String id1 = mGroups.get(0).getTargets().get(i).getTargetId();
		String id2 = mGroups.get(index).getTargets().get(j).getTargetId();

		if (!TextUtils.isEmpty(id1) && !TextUtils.isEmpty(id2)) {
		    if (id1.equals(id2)) {
			isIN = true;
		    }
		}
	    }
	    if (!isIN) {
		ins.add(mGroups.get(0).getTargets().get(i));
	    }
	}
	return ins;
    }

    public static void setTargetToGroup(int position, List<Target> targets) {
	mGroups.get(position).getTargets().addAll(targets);
    }

    public static void setTargetToGroup(int position, Target target) {
	mGroups.get(position).getTargets().add(target);
    }

    /**
     * Every group whose id matches receives the whole list, not just the first such group.
     */
    public static void setTargetToGroup(String groupId, List<Target> targets) {
	for (Group group : mGroups) {
	    if (group.getId().equals(groupId)) {
		group.getTargets().addAll(targets);
	    }
	}
    }

    /**
     * Only the first group with this id is edited. After each remove, i-- makes the loop recheck
     * the element that shifted into slot i: removing index 1 from [a, b, c] moves c to index 1,
     * which is checked next.
     */
    public static void deleteToGroup(String groupId, List<String> targetIds) {
	for (Group group : mGroups) {
	    if (group.getId().equals(groupId)) {
		List<Target> targets = group.getTargets();
		for (int i = 0; i < targets.size(); i++) {
		    for (int j = 0; j < targetIds.size(); j++) {
			if (!TextUtils.isEmpty(targets.get(i).getTargetId())) {
			    if (targets.get(i).getTargetId()
				    .equals(targetIds.get(j))) {
				targets.remove(i);
				i--;
				break;
			    }
			}
		    }
		}
		break;
	    }
	}
    }

    /**
     * Same removal as deleteToGroup, but across every group, and empty ids in targetIds are
     * skipped.
     */
    public static void deleteTargets(List<String> targetIds) {
	for (Group group : mGroups) {
	    List<Target> targets = group.getTargets();
	    for (int i = 0; i < targets.size(); i++) {
		for (int j = 0; j < targetIds.size(); j++) {
		    if (!TextUtils.isEmpty(targets.get(i).getTargetId())) {
			if (!TextUtils.isEmpty(targetIds.get(j))) {
			    if (targets.get(i).getTargetId()
				    .equals(targetIds.get(j))) {
				targets.remove(i);
				i--;
				break;
			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * Matches by target id and copies name, icon, terminal id and memo; the target name is left
     * unchanged.
     */
    public static void updateTargetInfo(Target target) {
	for (Group group : mGroups) {
	    List<Target> targets = group.getTargets();
	    for (int i = 0; i < targets.size(); i++) {
		if (!TextUtils.isEmpty(targets.get(i).getTargetId())) {
		    // The same target may sit in several groups, so every copy is updated.
		    if (targets.get(i).getTargetId().equals(target.getTargetId())) {
			targets.get(i).setName(target.getName());
			targets.get(i).setIcon(target.getIcon());
			targets.get(i).setTermId(target.getTermId());
			targets.get(i).setMemo(target.getMemo());
		    }
		}
	    }
	}
    }

    /**
     * 获取分组0中的所有目标对象（跳过首个占位项）
     */
    public static List<Target> getAllTargets() {
	List<Target> targets = new ArrayList<Target>();
	// When mGroups is empty, get(0) throws; the exception is caught here, so an empty list is
	// returned instead.
	try {
	    for (int i = 1; i < mGroups.get(0).getTargets().size(); i++) {
		targets.add(mGroups.get(0).getTargets().get(i));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return targets;
    }

}
