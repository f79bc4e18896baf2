/*
 * Runs a polled control loop. run resets DMA state, then on each pass handles at most one message,
 * calls processAlgorithm while runMode is 2, and stores a rising beat count. processMessages reads
 * key, node, head and addr words through maddr/mdata and dispatches on the function code to bus or
 * memory transfers, algorithm init or modify, or open and close. It then writes an acknowledge
 * word back. Open and close messages may also fill delay slot A or B, which processDelay later
 * uses to gate a route.
 */
package nxm.ice.lib;

public class IcePM extends IceJVM
{
    /**
     * 2 makes run call processAlgorithm; 0 stops it.
     */
    public static int runMode = 0;
    public static int dcfgA, dcfgB;
    public static int delayA, delayB;

    public static void run()
    {
        reset();
        // The loop never exits, so each pass leaves a new beat count in memory.
        for (int beat = 1; true; beat++)
        {
            processMessages();
            if (runMode == 2)
                processAlgorithm();
            awMem(-50266116, beat);
        }
    }

    public static void processMessages()
    {
        maddr = -50331648;
        int key = mdata;
        // a pending message carries 0x55 in the top byte of its key
        if ((key >> 24) != 0x55) return;

        int node = mdata;
        int head = mdata;
        int addr = mdata;
        // For example, head 0x00100003 gives func 3, olen 16 and size 4.
        int func = head & 0x3F;
        int olen = head >> 16;
        int size = olen >> 2;
        int data = -50331632;

        switch (func)
        {
        case 1  : busr(addr, data, size); break;
        // Write functions return no data, so their acknowledge carries length 0; an unknown func
        // still acknowledges with olen.
        case 2  : busw(addr, data, size); olen = 0; break;
        case 14 : busrwm(addr, data, size); break;
        case 3  : memr(addr, data, size); break;
        case 4  : memw(addr, data, size); olen = 0; break;
        case 15 : memi(data, size); olen = 0; break;
        case 6  : initAlgorithm();  break;
        case 7  : modifyAlgorithm(data, size); break;
        case 8  :
        case 9  :
            {
            int port  = addr & 0xFFFF;
            int type  = addr >> 16;
            // Only open and close messages read three more words after addr.
            int route = mdata;
            int dcfg  = mdata;
            int delay = mdata;
            if (dcfg != 0)
            {
                // For example, dcfg 0x2304 gives output index 3, input index 2 and k 4; an odd
                // output index stores into slot B, an even one into slot A.
                int i = (dcfg>>8) & 0xF;
                int j = (dcfg>>12)&0xF;
                int k = dcfg & 0xFF;
                setupDMAo(i, k, -1);
                setupDMAi(j, k, -1);
                if ((i&1) == 0)
                {
                    dcfgA = dcfg;
                    delayA = delay;
                }
                else
                {
                    dcfgB = dcfg;
                    delayB = delay;
                }
            }
            if (func == 8)
                openAlgorithm(port, type, route);
            else
                closeAlgorithm(port, type, route);
            break;
            }
        }
        // acknowledge with the reply length
        maddr = -50331648;
        mdata = 0xAA0000AA | (olen<<8);
    }

    public static void initAlgorithm()
    {
        resetDMA();
        runMode = 0;
        dcfgA = 0;
        dcfgB = 0;
    }

    public static void openAlgorithm(int port, int type, int route)
    {
        awBus(16809992, route);
    }

    public static void processDelays()
    {
        if (dcfgA != 0)
            processDelay(dcfgA, delayA);
        if (dcfgB != 0)
            processDelay(dcfgB, delayB);
    }

    public static void processDelay(int dcfg, int delay)
    {
        int oc = (dcfg>>8)&0xF;
        int ic = (dcfg>>12)&0xF;
        int ooff = arMemSync(-41926848 + (oc<<3));
        int ioff = arMemSync(-41926912 + (ic<<3));
        int diff = ooff - ioff;
        // Positions wrap at 1<<27. For example, ooff 5 and ioff 134217723 give diff -134217718 +
        // 134217728 = 10.
        if (diff < 0) diff += (1<<27);
        int route = 1 << (ic+24);
        // route is written to the register openAlgorithm uses once the lag exceeds delay, and
        // otherwise to the one closeAlgorithm uses.
        if (diff > delay)
            awBus(16809992, route);
        else
            awBus(16809996, route);
    }

    public static void processAlgorithm()
    {
    }

    public static void closeAlgorithm(int port, int type, int route)
    {
        awBus(16809996, route);
        if (arBus(16809984) == 0)
            resetDMA();
    }

    public static void modifyAlgorithm(int data, int size)
    {
    }



    protected static void reset()
    {
        resetDMA();
        runMode = 0;
        awMem(-50331648, 0);
    }

    protected static void resetDMA()
    {
        // The first register is written twice with a 20 delay between. Then 8 input, 8 output and
        // 32 table DMA entries are cleared.
        awBus(16809984, -1);
        udelay(20);
        awBus(16809984, -1);
        for (int i = 0; i < 8; i++) setupDMAi(i, 0, 0);
        for (int i = 0; i < 8; i++) setupDMAo(i, 0, 0);
        for (int i = 0; i < 32; i++) setupDMAt(i, 0);
        awBus(16809988, 0);
    }


    static void setupDMAo(int i, int cur_addr, int cfg_addr)
    {
        // Each output or input index takes an 8-byte pair, cur_addr then cfg_addr, written as
        // successive mdata words after one maddr set. Table entries in setupDMAt take one 4-byte
        // word.
        maddr = -41926848+(i<<3);
        mdata = cur_addr;
        mdata = cfg_addr;
    }

    static void setupDMAi(int i, int cur_addr, int cfg_addr)
    {
        maddr = -41926912+(i<<3);
        mdata = cur_addr;
        mdata = cfg_addr;
    }

    static void setupDMAt(int i, int cur_addr)
    {
        maddr = -41943040+(i<<2);
        mdata = cur_addr;
    }

}
