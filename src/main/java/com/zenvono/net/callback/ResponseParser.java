/*
 * A single-method contract that turns response text into a typed value and may throw.
 */
package com.zenvono.net.callback;

/**
 * 说明：把服务器返回的文本转换成数据对象
 */
public interface ResponseParser<T> {

    T parse(String body) throws Exception;
}
