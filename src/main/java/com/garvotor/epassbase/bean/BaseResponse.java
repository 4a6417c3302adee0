/*
 * The caller chooses the type of data; BaseEncryptObserver uses Object.
 */
package com.garvotor.epassbase.bean;

/**
 * 服务器的统一应答，code 为 "0" 表示成功
 */
public class BaseResponse<T> {
    public String code;
    public String message;
    public T data;
}
