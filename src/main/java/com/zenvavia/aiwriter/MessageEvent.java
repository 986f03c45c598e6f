/*
 * EventBus message: an int code fixed at construction plus an untyped payload that is null until
 * setData.
 */
package com.zenvavia.aiwriter;

public class MessageEvent {
    private int code;
    private Object data;

    public MessageEvent(int code) {
        this.code = code;
    }
    public int getCode(){
        return code;
    }
    public void setData(Object data){
        this.data = data;
    }
    public Object getData(){
        return data;
    }
}
