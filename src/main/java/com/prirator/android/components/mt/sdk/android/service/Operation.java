package com.prirator.android.components.mt.sdk.android.service;

/**
 * 等待服务器应答的操作；应答超时时以 onOperationTimeout(operation, data) 告知应用。
 */
public enum Operation {
    /**
     * Renaming this constant makes Operation.valueOf throw in the adapter.
     */
    LOGIN
}
