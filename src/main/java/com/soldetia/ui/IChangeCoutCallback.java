/*
 * Callback interface that passes a single integer count through `change`.
 */
package com.soldetia.ui;

public interface IChangeCoutCallback {
    void change(int count);
}
