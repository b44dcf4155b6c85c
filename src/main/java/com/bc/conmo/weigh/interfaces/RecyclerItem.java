package com.bc.conmo.weigh.interfaces;

/**
 * Abstract RecyclerView's item.
 */
public interface RecyclerItem {

}
