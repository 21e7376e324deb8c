/*
 * Value holder pairing the start and end UTC times of one block period.
 */
package app.network.api;

public class BlockPeriod {
    public long startTime;  //UTC time
    public long endTime;    //UTC time

    public BlockPeriod(long startTime,long endTime, int blockType) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
