package com.wellaren.web.api;

/** A server's answer: whether it succeeded, its data and its message. */
public final class ApiResult<T> {
    public final boolean success;
    public final T data;
    public final String message;

    public ApiResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }
}
