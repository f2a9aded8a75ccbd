/*
 * Holds one entry of the map's place list: its coordinates, name and address, which are fixed at
 * construction. It also holds a checked flag that starts false and is the only value that can
 * change afterwards.
 */
package com.rallato.srig.custom.amap;

import com.amap.api.services.core.LatLonPoint;

/**
 * 地图poi列表的一项：坐标、名称、地址与是否选中
 */
public class AmapPoi {

    private LatLonPoint latlon;

    private String name;

    private String addr;

    private boolean checked;

    public AmapPoi(LatLonPoint latlon, String name, String addr) {
        this.latlon = latlon;
        this.name = name;
        this.addr = addr;
    }

    public LatLonPoint getLatlon() {
        return latlon;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
