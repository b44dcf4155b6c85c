package com.bc.conmo.weigh.adapter;

/**
 * Has no members.
 */
public class NavRecyclerAdapter {

}
