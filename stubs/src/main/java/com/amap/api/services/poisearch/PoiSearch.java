// Stand-in for the AMap place search (its places come from AMap's servers, which can't be had here): the Geocoder's places for the keyword within the bound, or the bound's centre with its address.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    /** Answers on the main thread, as the SDK does. */
    public void searchPOIAsyn() {
        // The Geocoder lookup runs here on the caller's thread, so unlike the SDK this call blocks
        // until it ends; only the answer is posted.
        ArrayList<PoiItem> pois = search();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onPoiSearched(PoiResult.createPagedResult(query, bound, Collections.emptyList(), Collections.emptyList(), 1, 1, pois), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        LatLonPoint c = bound == null ? new LatLonPoint(0, 0) : bound.centre;
        List<Address> found = Collections.emptyList();
        try {
            Geocoder g = new Geocoder(context);
            found = query.keyword.isEmpty() ? g.getFromLocation(c.getLatitude(), c.getLongitude(), query.size) : g.getFromLocationName(query.keyword, query.size);
        } catch (Exception ignored) { }
        float[] m = new float[1];
        for (Address a : found) {
            Location.distanceBetween(c.getLatitude(), c.getLongitude(), a.getLatitude(), a.getLongitude(), m);
            String line = a.getAddressLine(0) == null ? "" : a.getAddressLine(0);
            PoiItem p = new PoiItem(String.valueOf(pois.size()), new LatLonPoint(a.getLatitude(), a.getLongitude()), a.getFeatureName() == null ? line : a.getFeatureName(), line);
            p.setDistance(Math.round(m[0]));
            if (bound == null || m[0] <= bound.radius) pois.add(p);
        }
        if (pois.isEmpty() && query.keyword.isEmpty()) {
            String here = String.format(Locale.ROOT, "%.6f, %.6f", c.getLatitude(), c.getLongitude());
            pois.add(new PoiItem("0", c, here, here));
        }
        return pois;
    }

    public static class Query {
        final String keyword;
        int size = 20;

        public Query(String keyword, String type, String city) {
            // Type and city are dropped, so unlike the SDK they never narrow the search.
            this.keyword = keyword == null ? "" : keyword;
        }

        public int getPageSize() {
            return size;
        }

        public void setPageSize(int size) {
            this.size = size;
        }

        /**
         * Paging is ignored here, unlike the SDK: the page is always 1 and setPageNum drops its
         * argument.
         */
        public int getPageNum() {
            return 1;
        }

        public void setPageNum(int page) { }
    }

    public static class SearchBound {
        final LatLonPoint centre;
        final int radius;

        public SearchBound(LatLonPoint centre, int radius) {
            this.centre = centre;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
