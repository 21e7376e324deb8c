/*
 * Builds a lookup table that maps each NetworkStatus.NetworkType constant, by its ordinal, to a
 * fixed branch index from 1 to 4.
 */
package app.ui.network;

import app.network.NetworkStatus;

/**
 * 네트워크 연결 타입별 분기 인덱스 테이블
 *
 */
public final class NetworkTypeMapping {

    /**
     * The table has one slot per enum constant, and any constant the static block leaves unset
     * keeps index 0.
     */
    public static final int[] CONNECTION_TYPE_INDEX = new int[NetworkStatus.NetworkType.values().length];

    static {
        CONNECTION_TYPE_INDEX[NetworkStatus.NetworkType.CELLULAR_3G.ordinal()] = 1;
        CONNECTION_TYPE_INDEX[NetworkStatus.NetworkType.CELLULAR_LTE_OR_HIGHER.ordinal()] = 2;
        CONNECTION_TYPE_INDEX[NetworkStatus.NetworkType.WIFI.ordinal()] = 3;
        CONNECTION_TYPE_INDEX[NetworkStatus.NetworkType.OFFLINE.ordinal()] = 4;
    }

}
