/*
 * Keeps a flat item list for a list adapter in which items are grouped by numbered level, with
 * lower levels placed before higher ones and each level's items kept together. mLevelKeyList holds
 * the levels in ascending order, and mLevelMap maps each level to its start index and item count
 * in mDatas. Every insert or removal shifts the start index of each later level, which keeps the
 * three structures in step. Subclasses supply the views and read items through getItem.
 */
package com.qihoo360.newssdk.video.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class SimpleLevelAdapter<T> extends BaseAdapter {
    protected List<T> mDatas;
    /**
     * Level mapped to the start index and item count of its block within mDatas.
     */
    protected HashMap<Float, LevelData> mLevelMap;
    /**
     * Levels in ascending order, each appearing once.
     */
    protected ArrayList<Float> mLevelKeyList;


    public SimpleLevelAdapter() {
        mLevelMap = new HashMap<Float, LevelData>();
        mLevelKeyList = new ArrayList<Float>();
    }

    /**
     * The parameter shadows the field, which is still null here, so addAllByLevel copies the items
     * into a fresh list.
     */
    public SimpleLevelAdapter(List<T> mDatas, float level) {
        this();
        addAllByLevel(mDatas, level);
    }

    public <E> void setListDataByLevel(Collection<E> srcData, float level) {
        clearData();
        addAllByLevel(srcData, level);
    }

    public void clearData() {
        if (mDatas != null) {
            mDatas.clear();
        }
        if (mLevelKeyList != null) {
            mLevelKeyList.clear();
        }
        if (mLevelMap != null) {
            mLevelMap.clear();
        }
    }

    /**
     * 按级别添加一个数据
     *
     * @param level
     */
    public void addDataByLevel(T srcData, float level) {
        addDataByLevel(srcData, level, false);

    }

    public void addDataByLevel(T srcData, float level, boolean sort) {
        ArrayList<T> datas = new ArrayList<T>();
        datas.add(srcData);
        addAllByLevel(datas, level, sort);
    }


    public <E> void addAllByLevel(Collection<E> srcData, float level) {
        addAllByLevel(srcData, level, false);
    }

    /**
     * 按级别添加数据
     *
     * @param srcData 要添加的数据集合
     * @param level   级别 (同一级别的数据显示时，按照先进先出方式放到一起显示）
     * @param sort    是否把数据放到同级别数据的最前面
     */
    public <E> void addAllByLevel(Collection<E> srcData, float level,
                                  boolean sort) {
        // Null or empty input adds nothing and creates no level entry.
        if (srcData == null || srcData.size() == 0) {

            return;
        }
        if (mDatas == null) {
            mDatas = new ArrayList<T>();
        }

        // A level above every known one becomes a new block appended after all existing data.
        if (mLevelKeyList.size() == 0
                || level > mLevelKeyList.get(mLevelKeyList.size() - 1)) {
            /**
             * 新的级别比存在的级别都大，则直接添加到列表的最后
             */
            mLevelKeyList.add(level);
            mLevelMap.put(level, new LevelData(mDatas.size(), srcData.size()));
            mDatas.addAll((Collection<? extends T>) srcData);
        } else if (level == mLevelKeyList.get(mLevelKeyList.size() - 1)) {
            /**
             * 如果级别与最后一个相同，则放到最后一个级别位置
             */
            LevelData levelData = mLevelMap.get(level);
            // Same level as the highest one: with sort the items go to the front of that level's
            // block, otherwise to the end of the list, which is also the end of that block.
            if (sort) {
                mDatas.addAll(levelData.location,
                        (Collection<? extends T>) srcData);
            } else {
                mDatas.addAll((Collection<? extends T>) srcData);
            }


            levelData.totalSize += (srcData.size());
        } else {
            // The level lies below the highest, so find the first known level greater than it;
            // that level's start marks where the lower items end. Example: levels 1 at (0,3) and 3
            // at (3,2); adding 2 items at level 2 inserts them at index 3, makes the keys [1,2,3],
            // stores level 2 as (3,2) and moves level 3 to start 5.
            for (int i = 0; i < mLevelKeyList.size(); i++) {
                float key = mLevelKeyList.get(i);
                if (level < key) {
                    LevelData levelData = mLevelMap.get(key);
                    int totalSize = srcData.size();
                    LevelData curLeveData = mLevelMap.get(level);
                    // A new level is inserted at position i in the key list, so the level that was
                    // at i moves to i+1 and is shifted by the loop below.
                    if (curLeveData == null) {
                        mDatas.addAll(levelData.location,
                                (Collection<? extends T>) srcData);

                        mLevelKeyList.add(i, level);
                        mLevelMap.put(level, new LevelData(levelData.location,
                                totalSize));

                    } else {
                        curLeveData.totalSize += (totalSize);
                        // For an existing level, sort puts the items at its own start; otherwise
                        // they go to the start of the next level, just after this level's last
                        // item.
                        if (sort) {
                            mDatas.addAll(curLeveData.location,
                                    (Collection<? extends T>) srcData);
                        } else {
                            mDatas.addAll(levelData.location,
                                    (Collection<? extends T>) srcData);
                        }
                        // Here the next level is still at index i, so it is shifted directly
                        // before the loop moves the later ones.
                        levelData.location += (totalSize);
                    }
                    for (int j = i + 1; j < mLevelKeyList.size(); j++) {
                        float j_key = mLevelKeyList.get(j);
                        LevelData j_levelData = mLevelMap.get(j_key);
                        j_levelData.location += totalSize;
                    }
                    break;
                }
            }
        }
    }

    /**
     * 往列表中添加数据
     *
     * @param srcData
     * @param position
     */
    public void addDataByPosition(T srcData, int position) {
        if (mDatas == null) {
            mDatas = new ArrayList<T>();
        }
        // With no levels, the position is a plain list index, and a position past the end appends.
        if (mLevelKeyList == null || mLevelKeyList.size() == 0) {
            if (position < mDatas.size()) {
                mDatas.add(position, srcData);
            } else {
                mDatas.add(srcData);
            }

            return;
        }
        for (int i = 0; i < mLevelKeyList.size(); i++) {
            float key = mLevelKeyList.get(i);
            LevelData levelData = mLevelMap.get(key);
            // Ranges are inclusive at both ends, so a position equal to one level's end and the
            // next level's start goes to the earlier level. Example: a level at (0,3) covers
            // positions 0 to 3. If no level covers the position, the item is not added.
            if (levelData != null && levelData.location <= position
                    && (levelData.location + levelData.totalSize) >= position) {
                mDatas.add(position, srcData);
                levelData.totalSize++;
                for (int j = i + 1; j < mLevelKeyList.size(); j++) {
                    key = mLevelKeyList.get(j);
                    levelData = mLevelMap.get(key);
                    levelData.location++;
                }
                break;
            }
        }

    }

    /**
     * 删除某个级别的全部数据
     *
     * @param level
     */
    public void removeLevel(float level) {
        LevelData levelData = mLevelMap.remove(level);
        if (levelData != null) {
            int index = mLevelKeyList.indexOf(level);
            int totalSize = levelData.totalSize;
            // Removing at the same index repeatedly deletes the level's whole contiguous block.
            for (int i = 0; i < totalSize; i++) {
                mDatas.remove(levelData.location);
            }
            if (index >= 0) {
                mLevelKeyList.remove(index);
            }
            // After the key is removed, index points at the next higher level, so this loop shifts
            // that level and each later one back by the removed count.
            for (int i = index; i < mLevelKeyList.size(); i++) {
                float key = mLevelKeyList.get(i);
                levelData = mLevelMap.get(key);
                if (levelData != null) {
                    levelData.location -= totalSize;
                }
            }
        }
    }

    /**
     * 根据级别获取插入的位置
     *
     * @param level
     * @return
     */
    public int getLevelLocation(float level) {
        LevelData levelData = mLevelMap.get(level);
        // -999 marks a level that has no entry.
        return levelData != null ? levelData.location : -999;
    }

    public int getlevelDataSize(float level) {
        LevelData levelData = mLevelMap.get(level);
        return levelData != null ? levelData.totalSize : 0;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // An unset list or an out-of-range position gives null rather than an exception.
        if (mDatas != null && position >= 0 && position < mDatas.size())
            return mDatas.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class LevelData {
        public LevelData(int location, int totalSize) {
            super();
            this.location = location;
            this.totalSize = totalSize;
        }

        public int location;
        public int totalSize;
    }
}
