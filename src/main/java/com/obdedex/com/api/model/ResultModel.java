package com.obdedex.com.api.model;

/**
 * The server's answer envelope: {"error":0,"message":"...","code":200,"data":...}.
 * An error above 0 is a failure (the http clients read "error" before parsing the model).
 */
public class ResultModel<T> {

    private int error;
    private String message;
    private int code;
    private T data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
