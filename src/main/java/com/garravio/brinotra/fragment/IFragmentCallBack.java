/*
 * Single-method contract that passes the count on as a plain int.
 */
package com.garravio.brinotra.fragment;

/** Implemented by a host activity that wants the comment count of CommentFragmentV2. */
public interface IFragmentCallBack {
	void CallBack(int count);
}
