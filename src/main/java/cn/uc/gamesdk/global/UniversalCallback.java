/*
 * Generic callback carrying a boxed code, which may be null, and a typed payload.
 */
package cn.uc.gamesdk.global;

/**
 * SDK 内部通用回调
 */
public interface UniversalCallback<T> {
    void callback(Integer code, T data);
}
