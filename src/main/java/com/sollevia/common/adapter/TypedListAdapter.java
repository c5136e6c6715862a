/*
 * Lets callers fill a list adapter with typed items without knowing its concrete class.
 */
package com.sollevia.common.adapter;

import java.util.List;

/**
 * An adapter whose content is set as a list of T.
 */
public interface TypedListAdapter<T> {

    void setItems(List<T> items);
}
