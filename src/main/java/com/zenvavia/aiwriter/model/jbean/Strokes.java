/*
 * Holds one pen stroke as parallel per-point lists of X, Y and Z values and timestamps, plus a
 * fixed 3000-slot array of point IDs, page, book, colour, width and start/end markers. The
 * constructor builds every container through initArray. clearData later resets the counters and
 * drops the coordinate lists. Callers must set point_c before setPointID, and each setBuf1_* call
 * inserts at the index it is given.
 */
package com.zenvavia.aiwriter.model.jbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//定义笔迹点的结构
public class Strokes implements Serializable {

    /**
     * Fixed capacity of pointID: calling setPointID while point_c is 3000 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int NUMBER = 3000;

    private int stroksID;

    private int pageNum;

    private int bookNum;

    // 记录的点总个数
    private int point_c = 0;

    // 记录的点,标识ID
    private int[] pointID;

    // 记录的X,Y,Z坐标
    private List<Float> buf1_x;
    private List<Float> buf1_y;
    private List<Integer> buf1_z = new ArrayList<Integer>();


    // 记录的开始点,结束点
    private int stroke_sp = 0;
    private int stroke_ep = 0;

    // 记录的颜色
    private int stroke_color = 0;

    // 记录的笔宽度
    private int stroke_width = 0;

    //记录id
    private String recordId = null;
    //记录的笔迹时间戳
    private List<Long> recordTimestamp = null;
    //笔是否被删，标记用
    private boolean isDelete = false;


    public Strokes(){
        initArray();
    }

    public int getBookNum() {
        return bookNum;
    }

    public void setBookNum(int bookNum) {
        this.bookNum = bookNum;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * Called only from the constructor, so this is the sole place the coordinate and timestamp
     * lists are created. recordId and isDelete keep their field defaults.
     */
    private void initArray(){
        this.point_c = 0;
        pointID = new int[NUMBER];
        buf1_x = new ArrayList<>();
        buf1_y = new ArrayList<>();
        buf1_z = new ArrayList<>();
        recordTimestamp = new ArrayList<>();
        stroke_sp = 0;
        stroke_ep = 0;
        stroke_color = 0;
        stroke_width = 0;

        pageNum = 0;
        bookNum = 0;

    }

    /**
     * Leaves pointID, recordTimestamp, page, book and record fields untouched. Nothing re-creates
     * the X, Y and Z lists afterwards, so their getters return null and their setters throw
     * NullPointerException.
     */
    public void clearData()
    {
        this.point_c = 0;
        buf1_x = null;
        buf1_y = null;
        buf1_z = null;
        stroke_sp = 0;
        stroke_ep = 0;
        stroke_color = 0;
        stroke_width = 0;

    }


    public int[] getPointID() {
        return pointID;
    }

    /**
     * Writes into the slot chosen by the current point_c and does not advance the count.
     */
    public void setPointID(int pointID) {
        this.pointID[point_c] = pointID;
    }

    public int getPoint_c() {
        return point_c;
    }

    public void setPoint_c(int point_c) {
        this.point_c = point_c;
    }

    public List<Float> getBuf1_x() {
        return buf1_x;
    }

    /**
     * List.add(index, value) inserts and shifts later values right rather than replacing, and
     * index must lie between 0 and the current size. The Y, Z and timestamp setters behave the
     * same way.
     */
    public void setBuf1_x(int index,float buf1_x) {
        this.buf1_x.add(index,buf1_x);
    }

    public List<Float> getBuf1_y() {
        return buf1_y;
    }

    public void setBuf1_y(int index,float buf1_y) {
        this.buf1_y.add(index,buf1_y);
    }

    public List<Integer> getBuf1_z() {
        return buf1_z;
    }

    public void setBuf1_z(int index,int buf1_z) {
        this.buf1_z.add(index,buf1_z);
    }

    public int getStroke_sp() {
        return stroke_sp;
    }

    public void setStroke_sp(int stroke_sp) {
        this.stroke_sp = stroke_sp;
    }

    public int getStroke_ep() {
        return stroke_ep;
    }

    public void setStroke_ep(int stroke_ep) {
        this.stroke_ep = stroke_ep;
    }

    public int getStroke_color() {
        return stroke_color;
    }

    public void setStroke_color(int stroke_color) {
        this.stroke_color = stroke_color;
    }

    public int getStroke_width() {
        return stroke_width;
    }

    public void setStroke_width(int stroke_width) {
        this.stroke_width = stroke_width;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public List<Long> getRecordTimestamp() {
        return recordTimestamp;
    }

    public void setRecordTimestamp(int i,long recordTimestamp) {
        this.recordTimestamp.add(i,recordTimestamp);
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public int getStroksID() {
        return stroksID;
    }

    public void setStroksID(int stroksID) {
        this.stroksID = stroksID;
    }
}
