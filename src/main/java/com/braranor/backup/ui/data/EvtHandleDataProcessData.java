package com.braranor.backup.ui.data;

/**
 * Progress of the running data task: its type ordinal, the index of the item just done and the
 * list row it updated (-1 for none).
 */
public class EvtHandleDataProcessData {
    private final int task;
    private final int dataIndex;
    private final int lastTask;

    public EvtHandleDataProcessData(int task, int dataIndex, int lastTask) {
        this.task = task;
        this.dataIndex = dataIndex;
        this.lastTask = lastTask;
    }

    public int getTask() {
        return task;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public int getLastTask() {
        return lastTask;
    }
}
