/*
 * Reads and writes string values, each addressed by a sep and an id.
 */
package com.prirator.android.mt.teacher.index;

/**
 * 读取/写入 键值对
 */
public interface IKeyValueOperation {
    String get(String sep, String id);
    void put(String sep, String id, String value);
}
