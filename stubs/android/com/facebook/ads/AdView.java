// Stand-in for the ad network SDK: serves no ad. A banner slot: an empty view, full width and
// as tall as its AdSize, that never loads anything and reaches no network.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        int height = Math.round(adSize.heightDp * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /** No ad network here: nothing is requested and the slot stays empty. */
    public void loadAd() {
    }

    /** Nothing was loaded, so there is nothing to free. */
    public void destroy() {
    }
}
