package com.dalrerel.cloudcoach.im.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The server's reply envelope {status, code, ret, msg, data}: the main API reads status, the IM calls read code
 * and the IM upload reads ret
 * (also destructured as (code, msg, data)). Java, so that data keeps a platform type for Kotlin callers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response<T> implements Serializable {
    private int status;
    private int code;
    private int ret;
    private String msg;
    private T data;

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }

    public int getRet() { return ret; }

    public void setRet(int ret) { this.ret = ret; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public T getData() { return data; }

    public void setData(T data) { this.data = data; }

    public int component1() { return code; }

    public String component2() { return msg; }

    public T component3() { return data; }
}
