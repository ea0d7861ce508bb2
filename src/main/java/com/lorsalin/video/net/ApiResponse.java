/*
 * Gson fills this envelope; code starts at -1, so a new or empty envelope is never a success.
 */
package com.lorsalin.video.net;

/** The backend's answer to every call: code 0 is success, with its data. */
public class ApiResponse<T> {
    public int code = -1;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
