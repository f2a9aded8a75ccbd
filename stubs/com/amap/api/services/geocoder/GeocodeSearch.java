/*
 * Stand-in for com.amap.api.services.geocoder.GeocodeSearch of the AMap search SDK (the rest of
 * the SDK jar stays in use). The real class asks AMap's servers, which are not reachable here;
 * this one reverse-geocodes with Android's own android.location.Geocoder and hands the result
 * back in the SDK's types (RegeocodeAddress with the format address and nearby places as PoiItems).
 * Only the members the app calls, so reverse geocoding only.
 */
package com.amap.api.services.geocoder;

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
import java.util.List;
import java.util.Locale;

public final class GeocodeSearch {

    public static final String AMAP = "autonavi";

    /** How many candidate addresses are asked from the platform geocoder. */
    private static final int MAX_RESULTS = 10;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Reverse geocoding: the first address found gives the format address, every address within
     * the query radius that has a position becomes a PoiItem.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.getPoint() == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        if (!Geocoder.isPresent()) {
            throw new AMapException(AMapException.AMAP_SERVICE_NOT_AVAILBALE);
        }
        double lat = query.getPoint().getLatitude();
        double lon = query.getPoint().getLongitude();
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, Locale.CHINA).getFromLocation(lat, lon, MAX_RESULTS);
        } catch (Exception e) {
            throw new AMapException(AMapException.AMAP_CLIENT_IO_EXCEPTION);
        }
        RegeocodeAddress regeocodeAddress = new RegeocodeAddress();
        List<PoiItem> pois = new ArrayList<PoiItem>();
        if (addresses != null && !addresses.isEmpty()) {
            Address first = addresses.get(0);
            regeocodeAddress.setFormatAddress(addressText(first));
            regeocodeAddress.setCountry(first.getCountryName());
            regeocodeAddress.setProvince(first.getAdminArea());
            regeocodeAddress.setCity(first.getLocality());
            regeocodeAddress.setDistrict(first.getSubLocality());
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (!address.hasLatitude() || !address.hasLongitude()) {
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(lat, lon, address.getLatitude(), address.getLongitude(), distance);
                if (distance[0] > query.getRadius()) {
                    continue;
                }
                String title = address.getFeatureName() != null ? address.getFeatureName() : addressText(address);
                PoiItem poi = new PoiItem(String.valueOf(i),
                        new LatLonPoint(address.getLatitude(), address.getLongitude()), title, addressText(address));
                poi.setDistance((int) distance[0]);
                pois.add(poi);
            }
        }
        regeocodeAddress.setPois(pois);
        return regeocodeAddress;
    }

    /**
     * Runs getFromLocation on a worker thread and reports on the main thread, with code 1000 on
     * success or the AMapException code on failure (then the address is null).
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread("GeocodeSearch") {
            @Override
            public void run() {
                RegeocodeAddress address = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    address = getFromLocation(query);
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                final RegeocodeResult result = new RegeocodeResult(query, address);
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, rCode);
                        }
                    }
                });
            }
        }.start();
    }

    private static String addressText(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                sb.append(address.getAddressLine(i));
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
