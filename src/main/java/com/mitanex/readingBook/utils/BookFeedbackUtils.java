/*
 * Groups book feedback entries by state into a map. The map's keys are the strings
 * BookFeedbackState.getState gives for six states. A seventh key, for STATE_ALL, holds the input
 * list itself. A second method keeps only the completed entries. Null input and empty input are
 * handled alike in both methods, though the two methods return different shapes for them.
 */
package com.mitanex.readingBook.utils;

import com.dravaren.basesdk.network.entity.BookFeedbackInfoEntity;
import com.mitanex.readingBook.entity.BookFeedbackState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图书反馈状态工具
 */
public class BookFeedbackUtils {

    /**
     * 根据各个状态分割图书反馈
     *
     * @param cachEntity 原始图书反馈数据
     * @return 分割后的图书反馈数据
     */
    public static HashMap<String, List<BookFeedbackInfoEntity>> splitStateEntity(List<BookFeedbackInfoEntity> cachEntity) {
        // Filled with the same seven keys on both branches. The value types differ: lists in the
        // first branch, nulls in the second.
        HashMap<String, List<BookFeedbackInfoEntity>> entityHashMap = new HashMap<>();
        // Null or empty input takes the else branch.
        if (cachEntity != null && (cachEntity.size() != 0)) {
            List<BookFeedbackInfoEntity> entity1 = new ArrayList<>();
            List<BookFeedbackInfoEntity> entity2 = new ArrayList<>();
            List<BookFeedbackInfoEntity> entity3 = new ArrayList<>();
            List<BookFeedbackInfoEntity> entity4 = new ArrayList<>();
            List<BookFeedbackInfoEntity> entity5 = new ArrayList<>();
            List<BookFeedbackInfoEntity> entity6 = new ArrayList<>();
            // Each entry goes into at most one list, by the first matching state. An entry whose
            // state matches none of the six is reachable only through the STATE_ALL key. Example:
            // states [completed, reviewing, other] give one entry each in the completed and
            // reviewing lists, four empty lists, and all three entries under STATE_ALL.
            for (BookFeedbackInfoEntity entity : cachEntity) {
                if (entity.getState() == BookFeedbackState.STATE_WAIT_HANDLE) {
                    entity1.add(entity);
                } else if (entity.getState() == BookFeedbackState.STATE_REVIEWING) {
                    entity2.add(entity);
                } else if (entity.getState() == BookFeedbackState.STATE_BUYING) {
                    entity3.add(entity);
                } else if (entity.getState() == BookFeedbackState.STATE_MAKING) {
                    entity4.add(entity);
                } else if (entity.getState() == BookFeedbackState.STATE_COMPLETED) {
                    entity5.add(entity);
                } else if (entity.getState() == BookFeedbackState.STATE_NO_MAKE) {
                    entity6.add(entity);
                }
            }
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_WAIT_HANDLE), entity1);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_REVIEWING), entity2);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_BUYING), entity3);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_MAKING), entity4);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_COMPLETED), entity5);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_NO_MAKE), entity6);
            // The caller's own list is stored, not a copy, so later changes to it show up under
            // this key.
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_ALL), cachEntity);
        } else {
            // With null or empty input the six state keys map to null rather than to empty lists,
            // so readers must null-check. STATE_ALL still maps to the input, which may itself be
            // null.
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_WAIT_HANDLE), null);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_REVIEWING), null);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_BUYING), null);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_MAKING), null);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_COMPLETED), null);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_NO_MAKE), null);
            entityHashMap.put(BookFeedbackState.getState(BookFeedbackState.STATE_ALL), cachEntity);
        }

        return entityHashMap;
    }

    /**
     * 获取已完成状态的图书反馈列表
     *
     * @param originFeedbackList 原始图书反馈列表
     * @return 已完成状态下的图书反馈列表
     */
    public static List<BookFeedbackInfoEntity> getCompletedBookFeedbackList(List<BookFeedbackInfoEntity> originFeedbackList) {
        // Returns null for null or empty input. When entries exist but none is completed, it
        // returns an empty list instead.
        if (originFeedbackList != null && originFeedbackList.size() != 0) {
            List<BookFeedbackInfoEntity> entity5 = new ArrayList<>();
            for (BookFeedbackInfoEntity bookFeedbackInfoEntity : originFeedbackList) {
                if (bookFeedbackInfoEntity.getState() == BookFeedbackState.STATE_COMPLETED) {
                    entity5.add(bookFeedbackInfoEntity);
                }
            }
            return entity5;
        }
        return null;
    }
}
