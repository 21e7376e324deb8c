package com.cysanix.clink.libraries.utils;

/**
 * Integer progress values from a current/maximum pair.
 */
public class ProgressUtil {

    /**
     * (현재값 / 최대값 * multiValue) 값을 내림하여 정수 값을 반환한다. 최대값이 0이면 0을 반환한다.
     *
     * @param currentValue 현재값
     * @param maxValue     최대값
     * @param multiValue   곱할 값
     * @return (현재값 / 최대값 * multiValue) 수식 결과값
     */
    public static int getPercent(long currentValue, long maxValue, double multiValue) {
        int result = 0;
        if (maxValue != 0) {
            // Floors rather than rounds: 1 of 3 gives 33 and 2 of 3 gives 66. There is no
            // clamping, so 150 of 100 gives 150, and a zero maxValue gives 0.
            result = (int) Math.floor((double) currentValue / (double) maxValue * multiValue);
        }
        return result;
    }


    /**
     * (현재값 / 최대값 * 100) 값을 수식에 따라 계산하여 0 ~ 100 사이의 정수 값을 반환한다.
     *
     * @param currentValue 현재값
     * @param maxValue     최대값
     * @return (현재값 / 최대값 * 100) 수식 결과값
     */
    public static int getPercent(long currentValue, long maxValue) {
        return getPercent(currentValue, maxValue, 100f);
    }

}
