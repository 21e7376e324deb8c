/*
 * Tests whether a numbered flag is set in an Int by mapping the flag number to a fixed bit mask.
 */
package app.backup.module

/**
 * 비트 플래그 관리자.
 */
class BitFlags(var bits: Int) {

    /**
     * Unmapped flag numbers give mask 0 and so always test false. For example, flag 13 checks bit
     * 0x100.
     */
    fun hasFlag(flag: Int): Boolean {
        val flagBits = toBitMask(flag)

        return flagBits and bits != 0
    }

    // 플래그 번호를 비트 마스크로 변환한다.
    fun toBitMask(flag: Int): Int {
        return when (flag) {
            0 -> 0x1
            1 -> 0x2
            2 -> 0x4
            10 -> 0x8
            13 -> 0x100
            20 -> 0x10
            21 -> 0x20
            22 -> 0x40
            23 -> 0x80
            else -> 0x0
        }
    }
}
