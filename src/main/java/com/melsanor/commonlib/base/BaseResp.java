/*
 * Generic response wrapper whose only logic is isSuccess, which compares code with 0.
 */
package com.melsanor.commonlib.base;

/**
 * The server's envelope: code 0 is success and data holds the payload; any other code carries a
 * message for the user.
 */
public class BaseResp<T> {
    public int code;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
