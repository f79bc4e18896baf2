/*
 * Drives the card firmware classes from a host-side main. It writes command words into the command
 * registers through IceJVM, calls each firmware's processMsg, and prints the memory and reply
 * registers afterwards. The same pattern covers the IceK8M and IceV6M tuner banks, whose
 * structures are placed at fixed memory addresses before openAlgorithm. It also covers IcePM's
 * delay routing, whose DMA offsets are written into memory slots before processDelays. Every
 * firmware call reads and writes state held by IceJVM, so each setup step must come before the
 * call it feeds.
 */
package nxm.ice.lib;

/**
 * Example: does the card host's part for the card firmware on the IceJVM/IceHW stand-in and
 * prints what each firmware call did. Posts write-word and read-word commands to IcePIC7's and
 * IcePIC8's processMsg, opens, steps and closes the IceK8M and IceV6M tuner bank, and runs
 * IcePM's delay processing.
 */
public class IceCardHost
{
    static final int CMD = 0x02000060, REPLY = 0x02000070;
    static final int ENABLE = 0x01008008, DISABLE = 0x0100800C;
    static final int FTT = 1152, TB0 = 1248, TB1 = 1328, TB2 = 1408;
    static final int DMATABLE = 0xFD800000, DMAI = 0xFD803F00, DMAO = 0xFD803F40;

    public static void main(String[] args)
    {
        int mem = 0xFD001000, reg = 0x04400010;
        // The address goes out as a word index (mem>>2), with the value to write in tmp.
        post(1, mem>>2, 0x12345678, 0);
        IcePIC7.processMsg();
        say("IcePIC7 write word: mem[%s] = %s, reply %s", hex(mem), hex(IceJVM.arMem(mem)), hex(IceJVM.arBus(REPLY)));
        post(2, mem>>2, 0, 0);
        IcePIC7.processMsg();
        say("IcePIC7 read word:  mem[%s] -> reply %s", hex(mem), hex(IceJVM.arBus(REPLY)));
        // reg>>2 posts the word index 0x01100004 as argv.
        post(1, reg>>2, 0xCAFE, 0);
        IcePIC8.processMsg();
        say("IcePIC8 write word: bus[%s] = %s, reply %s", hex(reg), hex(IceJVM.arBus(reg)), hex(IceJVM.arBus(REPLY)));
        post(2, reg>>2, 0, 0);
        IcePIC8.processMsg();
        say("IcePIC8 read word:  bus[%s] -> reply %s", hex(reg), hex(IceJVM.arBus(REPLY)));

        tunerBank("IceK8M");
        tunerBank("IceV6M");

        // output 2 against input 3, as a func 8 message with dcfg 0x3201 and delay 100 leaves them
        IcePM.dcfgA = 0x3201;
        IcePM.delayA = 100;
        IcePM.dcfgB = 0;
        // current offsets of input 3 and output 2, in the DMA slots that setupDMAi/setupDMAo program
        IceJVM.awMem(DMAI+(3<<3), 1000);
        // Two output offsets, 50 and 200 past the input's 1000, are run against the same delay of
        // 100.
        for (int out : new int[] { 1050, 1200 })
        {
            // Output 2's slot is DMAO + 16 = 0xFD803F50.
            IceJVM.awMem(DMAO+(2<<3), out);
            // ENABLE and DISABLE are cleared before each run, so the values printed afterwards are
            // only what this processDelays call wrote.
            IceJVM.awBus(ENABLE, 0);
            IceJVM.awBus(DISABLE, 0);
            IcePM.processDelays();
            say("IcePM processDelays: output %d, input 1000, delay 100: route on %s, route off %s",
                out, hex(IceJVM.arBus(ENABLE)), hex(IceJVM.arBus(DISABLE)));
        }
    }

    /** Posts a command to the command registers with its check word. */
    static void post(int cmd, int argv, int tmp, int opts)
    {
        IceJVM.awBus(CMD, cmd);
        IceJVM.awBus(CMD+4, argv);
        IceJVM.awBus(CMD+8, tmp);
        IceJVM.awBus(CMD+12, opts);
        // The check word is the XOR of the four command words; for example, cmd 2, argv
        // 0x01100004, tmp 0 and opts 0 give 0x01100006.
        IceJVM.awBus(REPLY, cmd^argv^tmp^opts);
    }

    /**
     * Opens port 1 of the tuner bank, steps the algorithm twice and prints the DMA descriptor
     * each step programs, then closes.
     */
    static void tunerBank(String name)
    {
        boolean k8m = name.equals("IceK8M");
        IceHW.FTTStruct ftt = placeTunerBank(-1);
        // placeTunerBank sets omoda to 2, so the route is 0x01000000 << 2 = 0x04000000.
        int route = 0x01000000 << ftt.omoda;
        if (k8m) IceK8M.openAlgorithm(1, 8, route);
        else IceV6M.openAlgorithm(1, 8, route);
        say("%s openAlgorithm: active %d, enable %s", name, ftt.active, hex(IceJVM.arBus(ENABLE)));
        for (int step = 0; step < 2; step++)
        {
            // ENABLE is cleared before each step, so the value printed after it is the one this
            // step wrote.
            IceJVM.awBus(ENABLE, 0);
            if (k8m) IceK8M.processAlgorithm();
            else IceV6M.processAlgorithm();
            // Word 1496 is read as the address of the DMA descriptor the step programmed;
            // placeTunerBank zeroes it first.
            int dci = IceJVM.arMem(1496);
            say("%s processAlgorithm: DMA descriptor at %s: start %s stop %s, enable %s, next channel %d",
                name, hex(dci), hex(IceJVM.arMem(dci)), hex(IceJVM.arMem(dci+4)), hex(IceJVM.arBus(ENABLE)),
                ((IceHW.TBStruct)IceJVM.getObjectAt(TB0)).chan);
        }
        if (k8m) IceK8M.closeAlgorithm(1, 8, route);
        else IceV6M.closeAlgorithm(1, 8, route);
        say("%s closeAlgorithm: active %d, disable %s", name, ftt.active, hex(IceJVM.arBus(DISABLE)));
    }

    /**
     * Places the tuner bank structures: the given stages, output 2, four channels of 0x1000 bytes
     * from 0x00200000 with 0x400 bytes written into each. The tuner's write pointers sit in the DMA
     * table, which the firmware's setupDMAt writes through mdata, so the host loads them here.
     */
    static IceHW.FTTStruct placeTunerBank(int stages)
    {
        IceHW.FTTStruct ftt = new IceHW.FTTStruct();
        ftt.stages = stages;
        ftt.omoda = 2;
        // Objects are registered at fixed addresses; tunerBank reads the one at TB0 back to print
        // its next channel.
        IceJVM.setObjectAt(FTT, ftt);
        for (int adr : new int[] { TB0, TB1, TB2 })
        {
            IceHW.TBStruct tb = new IceHW.TBStruct();
            tb.nchan = 4;
            tb.pcfg = 0x00200000;
            tb.psize = 0x1000;
            // pmask 0xFFF is psize less one, matching the 0x1000-byte channel areas.
            tb.pmask = 0xFFF;
            tb.xfer = 0x100;
            tb.cons = 0x100;
            IceJVM.setObjectAt(adr, tb);
        }
        IceJVM.awMem(1496, 0);
        for (int chan = 0; chan < 4; chan++)
            IceJVM.awMem(DMATABLE+(chan<<2), 0x00200000 + chan*0x1000 + 0x400);
        return ftt;
    }

    static String hex(int v)
    {
        return String.format("0x%08X", v);
    }

    static void say(String fmt, Object... args)
    {
        System.out.println(String.format(fmt, args));
    }
}
