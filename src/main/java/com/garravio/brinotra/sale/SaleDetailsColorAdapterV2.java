/*
 * Adds nothing to SaleDetailsSpecificationAdapterV2, so colour options use the same {name, status}
 * rows and the same look.
 */
package com.garravio.brinotra.sale;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/** The colours of a flash sale, shown like its sizes. */
public class SaleDetailsColorAdapterV2 extends SaleDetailsSpecificationAdapterV2 {

	public SaleDetailsColorAdapterV2(Context context, List<JSONObject> list) {
		super(context, list);
	}
}
