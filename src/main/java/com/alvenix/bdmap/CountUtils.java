/*
 * Joins report lists against the full target list from TargetUitls.getAllTargets, or against fence
 * lists, by matching ids. Matching uses equals after skipping empty ids, and the nested loops make
 * the cost grow with the product of the list sizes. Results are written into the caller's lists or
 * objects: disassembly and low-power records are merged into one LowPowerGroupData per target,
 * offline entries get their Target attached, and fence activities are either reported as missing
 * fence ids or filed under each fence's per-target entries.
 */
package com.alvenix.bdmap;

import android.text.TextUtils;

import com.alvenix.dto.DemoLition;
import com.alvenix.dto.FenceCountActData;
import com.alvenix.dto.FenceCountTargetData;
import com.alvenix.dto.FenceCountTargetsData;
import com.alvenix.dto.FenceData;
import com.alvenix.dto.LowPowerData;
import com.alvenix.dto.LowPowerGroupData;
import com.alvenix.dto.OfflineData;
import com.alvenix.dto.Record;
import com.alvenix.dto.Target;
import com.alvenix.utils.L;

import java.util.Iterator;
import java.util.List;

public class CountUtils {


    /**
     * Appends each entry's whole record list to its target's group, creating the group if needed.
     * Example: two entries for target T with 3 and 2 records yield one group with 5 records. A
     * null input list does nothing, and entries matching no target are dropped silently.
     */
    public static void getDisassemblyGroupData(List<LowPowerGroupData> demolitionList, List<DemoLition> demoLitions) {
        if (demoLitions != null) {
            List<Target> targets = TargetUitls.getAllTargets();
            for (DemoLition demoLition : demoLitions) {
                for (Target target : targets) {
                    if (!TextUtils.isEmpty(target.getTargetId()) && !TextUtils.isEmpty(demoLition.getTargetId())) {
                        if (target.getTargetId().equals(demoLition.getTargetId())) {
                            // 相等的情况
                            boolean isHave = false;
                            // Assumes every existing group has a target with a non-null id.
                            for (LowPowerGroupData data : demolitionList) {
                                if (data.getTarget().getTargetId().equals(target.getTargetId())) {
                                    isHave = true;
                                    data.getLowPowerDatas().addAll(demoLition.getRecordList());
                                    break;
                                }
                            }
                            if (!isHave) {
                                LowPowerGroupData lowPowerGroupData = new LowPowerGroupData();
                                lowPowerGroupData.setTarget(target);
                                lowPowerGroupData.getLowPowerDatas().addAll(demoLition.getRecordList());
                                demolitionList.add(lowPowerGroupData);
                            }
                            // Stops at the first matching target, so duplicate ids in the target
                            // list do not add records twice.
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * 获取低电分组数据
     *
     * @param demolitionList
     * @param lowPowerDatas
     */
    public static void getLowPowerGroupData(List<LowPowerGroupData> demolitionList, List<LowPowerData> lowPowerDatas) {
        // Unlike getDisassemblyGroupData, this has no null check, so lowPowerDatas must be
        // non-null.
        List<Target> targets = TargetUitls.getAllTargets();
        for (int i = 0; i < lowPowerDatas.size(); i++) {
            for (Target target : targets) {
               if (!TextUtils.isEmpty(target.getTargetId())&& !TextUtils.isEmpty(lowPowerDatas.get(i).getTargetId())){
                    if ( target.getTargetId().equals(lowPowerDatas.get(i).getTargetId())) {// 相等的情况
                        boolean isHave = false;
                        // 查询targetId在demolitionList里是否有了，若有了，则添加记录，若没有，则新建分组；
                        for (LowPowerGroupData data : demolitionList) {
                            if (data.getTarget().getTargetId().equals(target.getTargetId())) {
                                isHave = true;
                                // Each low-power entry becomes a Record with an empty address, and
                                // the low-power start time is used as its time.
                                Record record = new Record();
                                record.setAdress("");
                                record.setLat(lowPowerDatas.get(i).getLat());
                                record.setLon(lowPowerDatas.get(i).getLon());
                                record.setTime(lowPowerDatas.get(i).getLowPowerStartTime());
                                record.setTrkId(lowPowerDatas.get(i).getTrkId());
                                data.getLowPowerDatas().add(record);
                                break;
                            }
                        }
                        // The first entry for a target creates its group; later entries find it in
                        // the loop above.
                        if (!isHave) {
                            LowPowerGroupData lowPowerGroupData = new LowPowerGroupData();
                            lowPowerGroupData.setTarget(target);
                            Record record = new Record();
                            record.setAdress("");
                            record.setLat(lowPowerDatas.get(i).getLat());
                            record.setLon(lowPowerDatas.get(i).getLon());
                            record.setTime(lowPowerDatas.get(i).getLowPowerStartTime());
                            record.setTrkId(lowPowerDatas.get(i).getTrkId());
                            lowPowerGroupData.getLowPowerDatas().add(record);
                            demolitionList.add(lowPowerGroupData);
                        }

                        // Only the first matching target is used for each entry.
                        break;
                    }
                }
            }

        }
    }

    /**
     * Attaches the matching Target by termId to each entry in place and returns the same list. An
     * unmatched entry keeps its current target and is only logged.
     */
    public static List<OfflineData> getOfflineGroupData(List<OfflineData> demoLitions) {
        List<Target> targets = TargetUitls.getAllTargets();
        for (OfflineData demoLition : demoLitions) {
            boolean isFind = false;
            for (Target target : targets) {
                if (!TextUtils.isEmpty(target.getTermId()) && !TextUtils.isEmpty(demoLition.getTermId())) {
                    if (target.getTermId().equals(demoLition.getTermId())) {
                        // 相等的情况
                        demoLition.setTarget(target);
                        isFind=true;
                        break;
                    }
                }
            }
            if (!isFind){
                L.e("未匹配到对应的车辆");
            }
        }
        return demoLitions;
    }

    /**
     * Collects the region ids of activities that match no fence, joined by ';'. Example:
     * activities for regions A, B and C with only fence B present give "A;C". An id missing from
     * several activities is listed once for each of them.
     */
    public static String getNeedSelectFence(List<FenceData> fenceDatas, List<FenceCountTargetData> fenceCountTargetDatas) {
        String regionIdList = "";
        //遍历每个目标的数据
        for (FenceCountTargetData fenceCountTargetData : fenceCountTargetDatas) {
            //遍历每条行为数据，找出在围栏列表中没有的围栏
            for (FenceCountActData fenceCountActData : fenceCountTargetData.getActivityList()) {
                boolean isNotHave = true;
                for (FenceData fenceData : fenceDatas) {
                    if (fenceCountActData != null && fenceData != null
                            && !TextUtils.isEmpty(fenceCountActData.getRgnId())
                            && !TextUtils.isEmpty(fenceData.getId())) {
                        if (fenceCountActData.getRgnId().equals(fenceData.getId())) {
                            isNotHave = false;
                            break;

                        }

                    }
                }
                if (isNotHave) {
                    // 记录未找到的围栏id
                    regionIdList = regionIdList + fenceCountActData.getRgnId() + ";";
                }
            }
        }
        // Drops the trailing ';'. When every region is found, the result is "".
        if (regionIdList.length() > 0) {
            regionIdList = regionIdList.substring(0, regionIdList.length() - 1);
        }
        return regionIdList.toString();
    }

    /**
     * 生成多对多的关系
     *
     * @param fenceDatas
     * @param fenceCountTargetDatas
     * @param targets
     * @return 始终返回null
     */
    public static String setFences(List<FenceData> fenceDatas, List<FenceCountTargetData> fenceCountTargetDatas, List<Target> targets) {
        //遍历每个目标的数据
        for (FenceCountTargetData fenceCountTargetData : fenceCountTargetDatas) {
            // For each activity, finds the fence with the same id and files the activity under
            // that fence's entry for this target.
            for (FenceCountActData fenceCountActData : fenceCountTargetData.getActivityList()) {
                //遍历每条围栏
                boolean isNotHave = true;
                for (FenceData fenceData : fenceDatas) {
                    if (fenceCountActData != null && fenceData != null
                            && !TextUtils.isEmpty(fenceCountActData.getRgnId())
                            && !TextUtils.isEmpty(fenceData.getId())) {
                        if (fenceCountActData.getRgnId().equals(fenceData.getId())) {
                            isNotHave = false;
                            List<FenceCountTargetsData> fenceCountTargetsDatas = fenceData
                                    .getFenceCountTargetsDatas();
                            // 查询targetId在fenceCountTargetsDatas里是否有了，若有了，则添加，若没有，则新建；
                            boolean ishave = false;
                            // An existing entry for the target gets the activity appended, so one
                            // target's activities in a fence share a single entry.
                            for (FenceCountTargetsData data : fenceCountTargetsDatas) {
                                if (data.getTarget() != null && !TextUtils.isEmpty(data.getTarget().getTargetId())) {
                                    if (data.getTarget().getTargetId().equals(fenceCountTargetData.getTargetId())) {
                                        ishave = true;
                                        data.getFenceCountActDatas().add(fenceCountActData);
                                        break;
                                    }
                                }
                            }
                            // A new entry is created only when the target id is also found in
                            // targets. Otherwise the activity is not recorded for that fence, and
                            // nothing is logged.
                            if (!ishave) {
                                Iterator<Target> iterator = targets.iterator();
                                while (iterator.hasNext()) {
                                    Target target = iterator.next();
                                    if (target != null && fenceCountTargetData != null
                                            && !TextUtils.isEmpty(target.getTargetId())
                                            && !TextUtils.isEmpty(fenceCountTargetData
                                            .getTargetId())) {
                                        if (target.getTargetId().equals(fenceCountTargetData.getTargetId())) {//找到对应的目标
                                            FenceCountTargetsData fenceCountTargetsData = new
                                                    FenceCountTargetsData();
                                            fenceCountTargetsData.setTarget(target);
                                            fenceCountTargetsData.getFenceCountActDatas().add(fenceCountActData);
                                            fenceCountTargetsDatas.add(fenceCountTargetsData);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Only the first fence with a matching id receives the activity.
                            break;
                        }

                    }
                }
                // An activity that matches no fence is logged and skipped.
                if (isNotHave) {
                    L.e("未找到匹配的围栏，丢弃");
                }
            }
        }
        return null;
    }
}
