/*
 * Plain data object for one login notice, filled by NoticeDialogManager.parseNotices from JSON.
 * The manager reads the notice's index to choose the display order, popType and popTimes to decide
 * whether it shows, and actionType to choose what the dialog button does.
 */
package com.brilavan.game.notice.dialog;

public class Notice {

    /**
     * noticeId : 公告id
     * content : 公告内容
     * title : 公告标题
     * popType : 弹出类型，1001 只弹一次，1002 每天弹一次，1003 弹几次
     * popTimes : 弹出次数
     * index : 排序
     * actionType : 按钮行为，1 退出，2 关闭
     */

    private String noticeId;
    private String content;
    private String title;
    /**
     * Defaults to 1001 when the JSON omits it. Values other than 1001, 1002 and 1003 match no rule
     * in the manager, so the notice is never shown.
     */
    private int popType;
    /**
     * Only filled when popType is 1003; otherwise it stays 0.
     */
    private int popTimes;
    /**
     * Larger values are shown first by the manager.
     */
    private int index;
    /**
     * Defaults to 1 when absent. Other values leave the layout's button text, and a click only
     * closes the dialog.
     */
    private int actionType;


    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }




    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public int getPopTimes() {
        return popTimes;
    }

    public void setPopTimes(int popTimes) {
        this.popTimes = popTimes;
    }

    public int getPopType() {
        return popType;
    }

    public void setPopType(int popType) {
        this.popType = popType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
