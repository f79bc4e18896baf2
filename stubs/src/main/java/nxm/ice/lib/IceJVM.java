/*
 * Keeps the card's bus and memory as two maps of words keyed by byte address, and the block copies
 * step four bytes per word.
 */
package nxm.ice.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ICE card's processor (the Java VM on the card that runs IcePIC7, IcePIC8, IcePM,
 * IceK8M and IceV6M). The card is a device and is not rebuilt here: its bus and its memory are two
 * address spaces kept in maps (an address never written reads 0), and the host places the DMA,
 * FTT and tuner bank structures at their addresses with setObjectAt.
 *
 * The register fields (maddr, mdata, saddr, sdata, ioadr, ioctl) are plain static fields: on the
 * card successive mdata reads and writes step through memory from maddr, but a Java field cannot
 * do that, so here mdata holds the last word written and every read returns it. Words the firmware
 * reads through mdata are preloaded by the host with awMem (at the addresses arMem reads them),
 * and words it writes through mdata stay in the field.
 */
public class IceJVM
{
    public static int maddr, mdata;
    public static int saddr, sdata;
    public static int ioadr, ioctl;

    private static final Map<Integer,Integer> bus = new HashMap<>();
    private static final Map<Integer,Integer> mem = new HashMap<>();
    private static final Map<Integer,Object> objects = new HashMap<>();

    public static int arBus(int addr)
    {
        return bus.getOrDefault(addr, 0);
    }

    /** As arBus: the stand-in has no pending writes to wait for. */
    public static int arBusSync(int addr)
    {
        return arBus(addr);
    }

    public static void awBus(int addr, int data)
    {
        bus.put(addr, data);
    }

    public static int arMem(int addr)
    {
        return mem.getOrDefault(addr, 0);
    }

    /** As arMem: the stand-in has no pending writes to wait for. */
    public static int arMemSync(int addr)
    {
        return arMem(addr);
    }

    public static void awMem(int addr, int data)
    {
        mem.put(addr, data);
    }

    /** Reads size bus words from addr into memory at data. */
    public static void busr(int addr, int data, int size)
    {
        for (int i = 0; i < size; i++) awMem(data+(i<<2), arBus(addr+(i<<2)));
    }

    /** Writes size memory words from data to the bus at addr. */
    public static void busw(int addr, int data, int size)
    {
        for (int i = 0; i < size; i++) awBus(addr+(i<<2), arMem(data+(i<<2)));
    }

    /** Read-modify-write: each bus word from addr is replaced by the memory word at data, which gets the old bus word. */
    public static void busrwm(int addr, int data, int size)
    {
        for (int i = 0; i < size; i++)
        {
            int old = arBus(addr+(i<<2));
            awBus(addr+(i<<2), arMem(data+(i<<2)));
            awMem(data+(i<<2), old);
        }
    }

    /** Copies size memory words from addr to data. */
    public static void memr(int addr, int data, int size)
    {
        for (int i = 0; i < size; i++) awMem(data+(i<<2), arMem(addr+(i<<2)));
    }

    /** Copies size memory words from data to addr. */
    public static void memw(int addr, int data, int size)
    {
        for (int i = 0; i < size; i++) awMem(addr+(i<<2), arMem(data+(i<<2)));
    }

    /** The size words at data are address and value pairs: each value is written at its address. */
    public static void memi(int data, int size)
    {
        // With an odd size the last word is skipped, since only whole address and value pairs are
        // written.
        for (int i = 0; i+1 < size; i += 2) awMem(arMem(data+(i<<2)), arMem(data+(i<<2)+4));
    }

    /** Zeroes size memory words from addr. */
    public static void memz(int addr, int size)
    {
        // Zeroing removes the keys, so a zeroed word reads 0 just like one never written.
        for (int i = 0; i < size; i++) mem.remove(addr+(i<<2));
    }

    /** Waits usec microseconds. */
    public static void udelay(int usec)
    {
        long end = System.nanoTime() + usec*1000L;
        while (System.nanoTime() < end) { ; }
    }

    /** Integer division (the card has no divide instruction). */
    public static int _idiv(int a, int b)
    {
        return a / b;
    }

    /** Returns the structure the host placed at addr, or null. */
    public static Object getObjectAt(int addr)
    {
        return objects.get(addr);
    }

    /** Host side: places a DMAStruct, FTTStruct or TBStruct at addr. */
    public static void setObjectAt(int addr, Object obj)
    {
        objects.put(addr, obj);
    }
}
