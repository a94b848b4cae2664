/*
 * Keeps an in-memory view of one block of a cached homework timeline and writes its changes
 * through to a key-value disk cache. The timeline is a list of blocks, and each block holds an
 * ordered list of homework ids plus a head id and an end id. Homework bodies are stored separately
 * as JSON, keyed by the hash code of their id. queryTopHomeworks loads the first block into the
 * shared fields headId, endId, blockId and homeworkIdList. The filter methods then merge freshly
 * fetched pages before or after that block and persist it through updateTimelineBlock. setTimeline
 * must be called before any method that reads timeline.
 */
package com.prirator.android.mt.teacher.biz;

import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.MTApplication;
import com.prirator.android.mt.teacher.model.AssignmentBlock;
import com.prirator.android.mt.teacher.model.AssignmentTimeline;
import com.prirator.android.mt.teacher.model.Homework;
import com.prirator.android.mt.teacher.util.CacheUtil;
import com.prirator.android.mt.teacher.util.KeyValueDiskCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 生成作业缓存帮助类.
 */
public class AssignmentCacheHelper {

    // 时间轴模型
    private AssignmentTimeline timeline;

    /**
     * These describe the currently loaded block and stay null until queryTopHomeworks or a filter
     * call fills them. filterHeadRepeatCacheData takes a null blockId to mean that no cached block
     * exists yet.
     */
    private String headId = null;
    private String endId = null;
    private String blockId = null;
    // 每页加载过多数据的补偿数据
    private List<String> homeworkIdSurplusList = new ArrayList<String>();
    /**
     * Ids of the current block in display order: head additions go in at index 0 and tail
     * additions are appended. After each change its first and last entries are copied into headId
     * and endId.
     */
    private List<String> homeworkIdList = new ArrayList<String>();

    public AssignmentTimeline getTimeline() {
        return timeline;
    }

    public void setTimeline(AssignmentTimeline timeline) {
        this.timeline = timeline;
    }

    public List<String> getHomeworkIdList() {
        return homeworkIdList;
    }

    public String getHeadId() {
        return headId;
    }

    public String getEndId() {
        return endId;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setHomeworkIdList(List<String> homeworkIdList) {
        this.homeworkIdList = homeworkIdList;
    }

    /**
     * Null-safe because setHomeworkIdList accepts any list, including null.
     */
    public int getIndexSize() {
        return homeworkIdList == null ? 0 : homeworkIdList.size();
    }

    public int getSurplusDataSize() {
        return homeworkIdSurplusList.size();
    }

    /**
     * 获取用户ID.
     * 
     * @return UserId.
     */
    public String getUserId() {
        return CacheUtil.getUserId();
    }

    /**
     * 按照缓存KEY，从本地获取作业时间轴.
     * 
     * @param userId
     *            时间轴缓存KEY.
     * @return 缓存的作业时间轴.
     */
    public String getTimeLineString(String userId) {
        // Reads the JSON stored under exactly the given key. The write methods in this class store
        // the timeline under String.valueOf(userId.hashCode()), so the caller must pass a key
        // already in that form to find their entry.
        return KeyValueDiskCache
                .get(KeyValueDiskCache.CacheType.AssignmentTimeline, userId);
    }

    /**
     * 更新缓存的作业时间轴.
     * 
     * @param userId
     *            时间轴缓存KEY.
     * @param timeline
     *            作业时间轴.
     */
    public void updateTimelineString(String userId, AssignmentTimeline timeline) {
        // Serializes the whole timeline with fastjson and overwrites the entry, so every block is
        // rewritten on each update.
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.AssignmentTimeline,
                userId, JSONObject.toJSONString(timeline));
    }

    /**
     * 添加新的缓存（时间轴） 在时间轴列表头.
     * 
     * @param userId
     *            用户Id.
     * @param block
     *            时间轴块.
     */
    public void addNewTimelineBlockInHead(String userId,
            AssignmentBlock block) {
        // Putting the block at the front makes it the one queryTopHomeworks reads next.
        timeline.getBlocks().addFirst(block);
        // 时间轴KEY(hashcode)
        updateTimelineString(String.valueOf(userId.hashCode()), timeline);
    }

    /**
     * 更新时间轴块.
     * 
     * @param userId
     *            用户Id.
     * @param blockId
     *            时间轴ID.
     * @param homeworkIds
     *            作业Id列表.
     */
    public void updateTimelineBlock(String userId, String blockId,
            List<String> homeworkIds) {
        // Finds the block by id and copies headId and endId from the fields rather than deriving
        // them from homeworkIds, so callers must set those fields first. If no block matches,
        // nothing is changed or written.
        for (int i = 0; i < timeline.getBlocks().size(); i++) {
            AssignmentBlock selectedBlock = timeline.getBlocks().get(i);
            if (selectedBlock.getBlockId().equals(blockId)) {
                timeline.getBlocks().get(i).setHeadId(headId);
                timeline.getBlocks().get(i).setEndId(endId);
                timeline.getBlocks().get(i).setHomeworkIds(homeworkIds);

                // 删除 position i
                if (timeline.getBlocks().get(i).getCount() == 0) {
                    timeline.getBlocks().remove(i);
                }

                if (timeline.getBlocks().size() == 0) {
                    // 删除timeline 
                    removeTimeline(userId);
                } else {
                    // 时间轴KEY(hashcode)
                    updateTimelineString(
                            String.valueOf(userId.hashCode()), timeline);
                }

                // Stops after the first match, which also avoids continuing with indexes shifted
                // by the removal above.
                break;
            }
        }
    }

    /**
     * 删除缓存时间轴块.
     * 
     * @param userId
     *            用户Id.
     */
    public void removeTimeline(String userId) {
        KeyValueDiskCache.remove(
                KeyValueDiskCache.CacheType.AssignmentTimeline, String.valueOf(userId.hashCode()));
    }

    /**
     * 插入缓存作业Home work.
     * 
     * @param homework
     *            作业.
     */
    public void insertHomework(Homework homework) {
        // 作业Map KEY(hashcode)
        KeyValueDiskCache.set(KeyValueDiskCache.CacheType.HOMEWORKS,
                String.valueOf(homework.getHomeworkId().hashCode()),
                JSONObject.toJSONString(homework));
    }

    /**
     * 查询缓存作业Home work.
     * 
     * @param homeworkId
     *            作业Id.
     * @return HomeworkJson.
     */
    public String queryHomework(String homeworkId) {
        // Returns whatever string the cache holds for the hashed id; callers parse it with
        // fastjson.
        return KeyValueDiskCache
                .get(KeyValueDiskCache.CacheType.HOMEWORKS,
                        String.valueOf(homeworkId.hashCode()));
    }

    /**
     * 删除缓存作业.
     * 
     * @param homeworkId
     *            作业Id.
     */
    public void deleteHomework(String homeworkId) {
        KeyValueDiskCache
                .remove(KeyValueDiskCache.CacheType.HOMEWORKS,
                        String.valueOf(homeworkId.hashCode()));
    }

    /**
     * 从本地获取已经存储的部分作业信息.
     *
     * @param count
     *            获取添加数
     * @return 缓存的作业列表
     */
    public List<Homework> getHomeworkOnCache(int count) {
        List<Homework> homeworks;
        // Takes up to count ids; when the surplus holds count ids or fewer, all of them are
        // taken so the last batch is delivered too.
        if (homeworkIdSurplusList.size() > 0) {
            homeworks = new ArrayList<Homework>();
            for (int i = 0; i < count && !homeworkIdSurplusList.isEmpty(); i++) {
                // 每次取出并移除列表首项
                String jhomework = queryHomework(homeworkIdSurplusList.get(0));
                Homework homework = JSONObject.parseObject(jhomework, Homework.class);
                homeworkIdSurplusList.remove(0);
                homeworks.add(homework);
            }
        } else {
            // Returns an empty list rather than null, so callers can always iterate the result.
            homeworks = new ArrayList<Homework>();
        }
        return homeworks;
    }

    /**
     * 删除本地存储的作业.
     *
     * @param userId
     *            用户Id.
     * @param homeworkId
     *            作业Id
     * @return 是否删除成功
     */
    public boolean deleteHomeworkInDiskCache(String userId, String homeworkId) {
        // Removes only the first occurrence. When the id is not in the current block, nothing is
        // deleted and false is returned.
        boolean result = homeworkIdList.remove(homeworkId);
        if (result) {
            deleteHomework(homeworkId);
            // An emptied block gets empty-string head and end ids; updateTimelineBlock then drops
            // it if its count is zero.
            if (homeworkIdList.size() == 0) {
                headId = "";
                endId = "";
            } else {
                headId = homeworkIdList.get(0);
                endId = homeworkIdList.get(homeworkIdList.size() - 1);
            }
            updateTimelineBlock(userId, blockId, homeworkIdList);
        }
        return result;
    }

    /**
     * 作业时间轴块是否大于1个.
     * 
     * @return 是否有多个时间轴块.
     */
    public boolean isThereMoreThanOneBlock() {
        // Needs timeline to be set; a single block means there is nothing after the current one to
        // connect to.
        return timeline.getSize() > 1;
    }

    /**
     * 获取最新缓存作业数据.
     * 
     * @return HomeWork列表.
     */
    public List<Homework> queryTopHomeworks() {
        Log.d("homeworks",
                "queryHomeworks  timeline block size ='" + timeline.getSize()
                        + "'");
        // Returns null, not an empty list, when the timeline has no blocks.
        if (timeline.getSize() == 0) {
            return null;
        }

        List<Homework> result = null;
        AssignmentBlock assignmentBlock = timeline.getBlocks().get(0);
        headId = assignmentBlock.getHeadId();
        endId = assignmentBlock.getEndId();
        blockId = assignmentBlock.getBlockId();
        // Appends to the existing contents of homeworkIdList rather than replacing them.
        homeworkIdList.addAll(assignmentBlock.getHomeworkIds());

        result = new LinkedList<Homework>();
        for (String homeworkId : assignmentBlock.getHomeworkIds()) {
            // Each body is parsed from its cached JSON, so the result follows the block's id
            // order.
            String jhomework = queryHomework(homeworkId);
            Homework homework = JSONObject.parseObject(jhomework, Homework.class);
            result.add(homework);
        }
        return result;
    }

    /**
     * 过滤重复的头部数据.
     * 
     * @param homeworks
     *            作业集合.
     * @param userId
     *            用户ID.
     * @param isFinish
     *            是否头部连接.
     * @return 处理结果.
     */
    public String filterHeadRepeatCacheData(List<Homework> homeworks,
            String userId, boolean isFinish) {
        // Walks the fetched page in order until it meets the cached head id. The result is "equal"
        // when the first item already is the head and "intersect" when newer items come before it.
        // If the head never appears, the result is "connect" or "apart" depending on isFinish.
        // Example: with cached head H, the page [A, B, H, C] stores A and B, makes the block [A,
        // B, H, ...] and returns "intersect".
        String result = "";
        List<String> homeworkIdsNew = new ArrayList<String>();
        for (Homework homework : homeworks) {
            if (!homework.getHomeworkId().equals(headId)) {
                homeworkIdsNew.add(homework.getHomeworkId());
                // Each new body is written to the cache as soon as it is seen, before the outcome
                // is known.
                insertHomework(homework);
            } else {
                if (homeworkIdsNew.size() == 0) {
                    result = "equal";
                } else {
                    homeworkIdList.addAll(0, homeworkIdsNew);
                    headId = homeworkIdList.get(0);
                    updateTimelineBlock(userId, blockId, homeworkIdList);
                    result = "intersect";
                }
                break;
            }
        }

        // An empty result means the head id was never met, so homeworkIdsNew holds every id of the
        // page.
        if (result.equals("")) {
            // 作业集合不存在
            if (isFinish) {
                // 合并至当前数据块
                homeworkIdList.addAll(0, homeworkIdsNew);
                headId = homeworkIdList.get(0);
                endId = homeworkIdList.get(homeworkIdList.size() - 1);
                // 无缓存数据
                if (blockId == null) {
                    // 建立全部缓存
                    AssignmentBlock block = addNewTimelineBlock(homeworks);
                    blockId = block.getBlockId();
                    addNewTimelineBlockInHead(userId, block);
                } else {
                    // 更新当前数据块
                    updateTimelineBlock(userId, blockId, homeworkIdList);
                }
                result = "connect";
            } else {

                // When isFinish is false, the page becomes a separate new block at the head and
                // the helper switches to it; the older block stays behind it in the timeline.
                AssignmentBlock block = addNewTimelineBlock(homeworks);
                homeworkIdList = homeworkIdsNew;
                headId = block.getHeadId();
                endId = block.getEndId();
                blockId = block.getBlockId();
                addNewTimelineBlockInHead(userId, block);
                result = "apart";
            }
        }
        return result;
    }

    /**
     * 过滤重复的结尾数据.
     * 
     * @param homeworks
     *            作业集合.
     * @param userId
     *            用户ID.
     * @param isFinish
     *            是否连接.
     * @param type
     *            连接类型状态字符串.
     * @return 处理结果.
     */
    public String filterEndRepeatCacheData(List<Homework> homeworks,
            String userId, boolean isFinish, String type) {
        // "none" is returned when type matches neither case, or when it is loadMore_toId with more
        // than one block. Every fetched body is stored first in all cases.
        String result = "none";
        List<String> homeworkIdsNew = new ArrayList<String>();
        for (Homework homework : homeworks) {
            homeworkIdsNew.add(homework.getHomeworkId());
            insertHomework(homework);
        }

        // With a single block, appending the page simply extends the tail of the current block.
        if (type.equals("loadMore_toId") && !isThereMoreThanOneBlock()) {
            homeworkIdList.addAll(homeworkIdsNew);
            headId = homeworkIdList.get(0);
            endId = homeworkIdList.get(homeworkIdList.size() - 1);
            updateTimelineBlock(userId, blockId, homeworkIdList);
            result = "connect";
        } else if (type.equals("loadMore_fromId_toId")) {
            // When isFinish is true, the page reaches the second block. That block's ids are
            // appended after the page and also queued in homeworkIdSurplusList, so
            // getHomeworkOnCache can hand them out from the cache. Indexing with get(1) requires
            // at least two blocks.
            if (isFinish) {
                homeworkIdList.addAll(homeworkIdsNew);
                homeworkIdList.addAll(timeline.getBlocks().get(1)
                        .getHomeworkIds());
                homeworkIdSurplusList.addAll(timeline.getBlocks().get(1)
                        .getHomeworkIds());
                headId = homeworkIdList.get(0);
                endId = homeworkIdList.get(homeworkIdList.size() - 1);
                updateTimelineBlock(userId, blockId, homeworkIdList);
                result = "connect";
            } else {
                // When isFinish is false, the page is appended to the current block and the result
                // is "apart".
                homeworkIdList.addAll(homeworkIdsNew);
                headId = homeworkIdList.get(0);
                endId = homeworkIdList.get(homeworkIdList.size() - 1);
                updateTimelineBlock(userId, blockId, homeworkIdList);
                result = "apart";
            }
        }
        return result;
    }

    /**
     * 添加新的缓存（时间轴）.
     * 
     * @param data
     *            作业集合数据.
     * @return 作业时间轴块.
     */
    private AssignmentBlock addNewTimelineBlock(List<Homework> data) {
        // Stores every body while collecting ids. data must be non-empty, because the head and end
        // ids come from its first and last entries.
        AssignmentBlock block = new AssignmentBlock();
        List<String> idList = new LinkedList<String>();

        for (Homework homework : data) {
            idList.add(homework.getHomeworkId());
            insertHomework(homework);
        }
        block.setHomeworkIds(idList);
        block.setBlockId(String.valueOf(generateBlockId()));
        block.setHeadId(idList.get(0));
        block.setEndId(idList.get(idList.size() - 1));
        return block;
    }

    /**
     * 获取NTP系统时间.
     * 
     * @return NTP.
     */
    private synchronized long generateBlockId() {
        // Block ids are the time returned by the SDK service, as text. If the remote call throws
        // RemoteException, the device clock is used instead. The method is synchronized on this
        // helper instance.
        long result;
        try {
            result = MTApplication.getSdkService().syncGetNtpTime();
        } catch (RemoteException e) {
            result = System.currentTimeMillis();
            e.printStackTrace();
        }
        return result;
    }

}
