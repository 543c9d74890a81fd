/*
 * Holds the platform margin, a visibility flag and the button and tip lists; checkHasNew derives
 * isNew from the buttons.
 */
package com.dorsator.sdk.model;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class GBPlatformModel {
	public Rect margin;
	public boolean isShow;
	public boolean isNew;
	public List<GBButtonModel> buttonslist = new ArrayList<>();
	public List<GBButtonModel> tips = new ArrayList<>();

	GBPlatformModel() {}

	public void checkHasNew() {
		int index = 0;
		for (GBButtonModel model : buttonslist) {
			if (model.isNew) {
				this.isNew = true;
				break;
			}
			index ++;
		}
		// index reaches the list size only when no button was new, including an empty list, so
		// isNew is then cleared.
		if (index == buttonslist.size()) {
			this.isNew = false;
		}
	}

}
