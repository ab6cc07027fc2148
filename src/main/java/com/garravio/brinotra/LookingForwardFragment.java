/*
 * Inflates the placeholder layout without attaching it, because the fragment manager adds the
 * returned view to its container itself.
 */
package com.garravio.brinotra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main screen's tab for a feature the mall has not opened yet: the "敬请期待" page.
 */
public class LookingForwardFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.looking_forward, container, false);
	}
}
