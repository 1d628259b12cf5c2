package com.obdedex.com.editor.history2;

/**
 * 定义可撤销的接口
 */
public interface Undoable {
    /**
     * 重做上一次的动作
     *
     * @return true 如果成功执行
     */
    public boolean redo();

    /**
     * 撤销上一次的动作
     *
     * @return true 如果成功执行
     */
    public boolean undo();

    /**
     * 能否重做
     */
    public boolean canRedo();

    /**
     * 能否撤销
     */
    public boolean canUndo();

    /**
     * 获取创建的时间戳，精确到毫秒
     */
    public long getTimestamp();

    /**
     * 执行自身和新的Undoable的动作合并
     *
     * @param other 要合并的另外一个Undoable的动作
     * @return 是否合并
     */
    public boolean mergeWith(Undoable other);
}
