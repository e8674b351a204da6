/*
 * Stand-in for the old Umeng social SDK's UMImage (not served by any registry): the image of a
 * share, given by its URL. Called members only.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {
	}
}
