/*
 * Splits a list into consecutive slices of batchSize elements and passes each slice to
 * processBatch. It stops at the first slice that returns false and then calls onBatchFailed. A
 * list shorter than two full batches goes through one processBatch call on a copy.
 */
package com.garsadex.pocket.common.service;

import java.util.ArrayList;
import java.util.List;

public abstract class BatchTaskOptimize<T> {

    private final String name = "BatchTaskOptimize";

    /**
     * 批量大小，单次处理的数量，可以通过 setBatchSize 方法设置
     */
    protected int batchSize = 40;

    /**
     * 数据分页处理函数
     * @param datas 需要被分页处理的数据
     */
    public boolean batchProcess(List<T> datas) {
        boolean flag = false;
        //数据为空，则直接退出
        if (datas == null) {
            return flag;
        }
        int totalCount = datas.size(); //获取数据总量
        // Floor division decides whether to page at all: with batchSize 40, 79 items give 1, so
        // all 79 are processed as a single batch. batchSize must not be zero, since it is the
        // divisor.
        int totalPage = totalCount / batchSize; //获取分页数量
        if (totalPage > 1) { //需要分页处理
            // Ceiling division counts the last partial page: 100 items with batchSize 40 give (100
            // + 39) / 40 = 3 pages, holding 40, 40 and 20 items.
            totalPage = (totalCount + batchSize - 1) / batchSize; //修正分页数量
            for (int pageNum = 1; pageNum <= totalPage; pageNum++) {
                List<T> batchList = new ArrayList<T>();

                //分割数据 batchList 为数据分页，datas 为数据源
                for (int j = (pageNum - 1) * batchSize;
                     j < (pageNum) * batchSize && j < totalCount; j++) {
                    batchList.add(datas.get(j));
                }
                flag = processBatch(batchList);
                if (!flag) {
                    // The whole input list is passed, not the failed slice, and the remaining
                    // slices are not processed.
                    onBatchFailed(datas);
                    break;
                }
            }
        } else {
            //小于两页，直接处理
            flag = processBatch(new ArrayList<T>(datas));
        }
        return flag;
    }

    /**
     * 设置分页大小
     *
     * @param batchSize
     */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void onBatchFailed(List<T> datas) {

    }

    /**
     * 用户根据使用场景实现的分页数据处理方法，其中batchList为从原始数据中截取的分页数据
     *
     * @param batchList
     */
    public abstract boolean processBatch(List<T> batchList);
}
