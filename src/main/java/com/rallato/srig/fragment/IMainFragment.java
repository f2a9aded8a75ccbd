/*
 * Contract for main-screen fragments that react to onTagChanged.
 */
package com.rallato.srig.fragment;

public interface IMainFragment {
	public void onTagChanged();
}
