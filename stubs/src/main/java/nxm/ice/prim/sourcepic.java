/*
 * Holds the four values given at construction and returns them unchanged.
 */
package nxm.ice.prim;

import nxm.sys.lib.Time;

/**
 * Stand-in for sourcepic, the ICE card's input command (the card is a device and is not rebuilt
 * here). It only answers what Archiver asks of the card's stream, with the values it was made
 * with: the format, the frequency, the time code mode and the time.
 */
public class sourcepic
{
    private String format;
    private double freq;
    private int tcmode;
    private Time time;

    public sourcepic(String format, double freq, int tcmode, Time time)
    {
        this.format = format;
        this.freq = freq;
        this.tcmode = tcmode;
        this.time = time;
    }

    public String getFormat() { return format; }

    public double getFreq() { return freq; }

    public int getTCMode() { return tcmode; }

    public Time getTime() { return time; }
}
