/*
 * Runs a card-side service loop that answers host requests and moves data between host buffers and
 * circular card buffers. run() polls three sources in turn: an I/O-bus status register whose
 * commands processMsg handles, a message word at 0xFD000000 handled by processMessages, and a
 * zero-terminated queue of descriptor addresses at 0xFD01FE00 that processDMA walks one entry per
 * pass. Static state ties these together: dmaqp is the queue cursor, lastDir the direction of the
 * previous bus transfer, and baddr a memory cursor shared by adon_wriob and adon_rdiob. reset must
 * run before the loop, and portStart and portStop must be paired through each descriptor's stat
 * field, which getenb, adon_mstat and processDMA read.
 */
package nxm.ice.lib;

public class IcePIC7 extends IceJVM
{
    public final static boolean isPIC8 = false;
    /**
     * Set to 1 by command 9 with a nonnegative argument after initMC, and set to 0 by reset,
     * initAlgorithm and a negative command 9.
     */
    public static int runMode;
    /**
     * Direction of the last bus transfer that processDMA started. A different direction on the
     * next transfer makes it wait for the previous side to go idle first. It starts at 0.
     */
    public static int lastDir;
    /**
     * Byte address cursor for the memory mode of adon_wriob and adon_rdiob (iot bit 28). Offsets 4
     * or 12 set it, and every access at offset 0 advances it by 4.
     */
    public static int baddr;
    /**
     * Byte address of the next descriptor queue entry. processDMA adds 4 on each call, and run
     * rewinds it to 0xFD01FE00 once it reads a zero entry.
     */
    public static int dmaqp;
    public static int lastStkLoc;
    public static int lastStkOff;

    public static void run()
    {
        int stat,ir;

        // Must precede the loop so that dmaqp points at an empty queue and no stale message word
        // is taken for a request.
        reset();

        // Main ADDON service loop.
        for (int tick=1;;tick++)
        {
            // check for requests from I/O port
            stat = arBus(0x02000048);
            // Bit 16 of the status register flags a pending host command.
            if ((stat&0x10000) != 0)
                processMsg();

            // check for queued messages
            ir = arMem(0xFD000000);
            // A top byte of 0x55 marks a queued message. processMessages overwrites the word with
            // 0xAA0000AA plus a length, so the same message is not handled twice.
            switch(ir>>24)
            {
                case 0x55:
                    processMessages();
                    break;
            }

            if ((stat = arMem(dmaqp)) != 0)
            {
                // Queue entries hold word addresses, so the shift by 2 gives the byte address that
                // processDMA passes to getObjectAt.
                processDMA(stat<<2);
            }
            else
            {
                // The bytes walked this pass divided by 4 give the number of descriptors served.
                // For example, three entries leave dmaqp at 0xFD01FE0C, so stat is 12 and the
                // count written is 3. The cursor is then rewound for the next pass.
                stat = dmaqp - 0xFD01FE00;
                awMem(0xFD01FDF4,stat>>2);
                dmaqp = 0xFD01FE00;
                awBus(0x0200007C,tick);
            }

            // heartbeat tick
            awMem(0xFD00FFFC,tick);
        }
    }

    /**
     * Classifies an address by its top bits. Because the shift is arithmetic, a top nibble of 0xF
     * gives -1, so 0xFD000000 counts as memory (0). Any other nonzero top byte, such as
     * 0x02000048, counts as bus (1), and addresses below 0x01000000 count as memory.
     */
    public static int isBus(int addr)
    {
        if ((addr>>28) == -1) return 0;
        if ((addr>>24) != 0) return 1;
        return 0;
    }

    /**
     * Handles one host command. It reads five registers until the fifth equals the XOR of the
     * first four, then dispatches on cmd and writes result to 0x02000070. Cases 4 and 23 write
     * their own reply and return early.
     */
    public static void processMsg()
    {
        int result,cmd,argv,opts,msk,tmp;
        IceHW.DMAStruct dma;

        for (;;)
        {
            cmd  = arBus(0x02000060);
            argv = arBus(0x02000064);
            tmp  = arBus(0x02000068);
            opts = arBus(0x0200006C);
            msk  = arBus(0x02000070);

            // read until the check word matches the command registers

            if ((result=(cmd^argv^tmp^opts)) != msk)
            {
                // On a mismatch, the received check word and the XOR actually computed are written
                // back before the registers are read again; the loop only ends on a match.
                awBus(0x02000074,msk);
                awBus(0x02000078,result);
            }
            else
                break;
        };

        // By default the reply echoes the data word, so commands that never assign result (1, 14)
        // reply with what they were sent.
        result = tmp;
        switch(cmd)
        {
            case 1: // write word
              // argv holds a word address, and isBus picks bus or memory access from its byte
              // form.
              if (isBus(argv << 2) != 0) awBus(argv << 2, tmp);
              else awMem(argv << 2, tmp);
              break;
            case 2: // read word
              if (isBus(argv << 2) != 0) result = arBus(argv << 2);
              else result = arMem(argv << 2);
              // Waits while status bit 4 is set, so a bus DMA in progress finishes before the
              // reply.
              wait4dma(16);
              break;
            // Bits set in opts take their value from tmp, and the other bits keep the memory
            // value. For example, memory 0xFF00, opts 0x0F0F and tmp 0x1234 give 0xF000 | 0x0204 =
            // 0xF204.
            case 3: // masked modify
              result = arMem(argv << 2);
              result &= ~opts;
              tmp &= opts;
              result |= tmp;
              awMem(argv << 2, result);
              break;
            case 4: // fifo transfer
              // The count is the low 16 bits of tmp. It is acknowledged before streaming, and opts
              // bit 2 selects host-to-card (wfifo) over card-to-host (rfifo). The return skips the
              // common reply write.
              result = tmp & 0xffff;
              awBus(0x02000048, 4);
              awBus(0x02000070, result);
              if ((opts & 4) != 0) wfifo(argv << 2, result);
              else rfifo(argv << 2, result);
              return;
            case 7: // module config
              // Module number goes into bits 28-31. writemod uses bits 28-29 to pick the side and
              // ignores a zero word.
              result = tmp | (argv << 28);
              writemod(result);
              break;
            case 9: // run mode
              // A nonnegative argument reinitialises through initMC (which ends in resetDMA)
              // before setting runMode.
              if (argv >= 0) 
              {
                initMC();
                runMode = 1;
              }
              else
              {
                runMode = 0;
              }
              break;
            case 10:
              result = adon_tc(argv << 2, tmp, opts);
              break;
            case 11:
              result = adon_mstat(argv);
              break;
            case 12:
              result = adon_nstat(argv);
              break;
            case 13:
              // argv is the word address of a descriptor. For an active transfer, stat is negated
              // and the reply is hxfer; otherwise the reply is 0.
              dma = (IceHW.DMAStruct)IceJVM.getObjectAt(argv << 2);
              if (dma.todo != 0) 
              {
                dma.stat = -dma.stat; // toggle
                result = dma.hxfer;
              }
              else
              {
                result = 0;
              }
              break;
            case 14: // write module register
              // Bits 6-7 of argv become bits 26-27, the same side field writemod derives, and bits
              // 0-5 give the register. For example, argv 0x45 gives 0x04400005.
              argv = (((argv & 0xC0) << 20) | 0x00400000 | (argv & 0x3F));
              awBus(argv, tmp);
              break;
            case 15: // read module register
              argv = (((argv & 0xC0) << 20) | 0x00400000 | (argv & 0x3F));
              result = arBus(argv);
              break;
            case 16:
              result = adon_wriob(argv, tmp, opts);
              break;
            case 17:
              result = adon_rdiob(argv, tmp, opts);
              break;
            case 19: // DMA status
              dma = (IceHW.DMAStruct)getObjectAt(argv << 2);
              // hcycle and hindex are returned through the two check-word registers, while the
              // reply packs the card buffer offset in the low 16 bits and stat in the high bits.
              awBus(0x02000078, dma.hcycle);
              awBus(0x02000074, dma.hindex);
              // capture current read index
              result = dma.cindex - dma.caddr;
              // Capping keeps the offset out of the stat bits. For example, an offset of 0x12345
              // with stat 1 replies 0x1FFFF.
              if (result > 0xFFFF) result=0xFFFF;
              result |= (dma.stat<<16);
              break;
            case 20:
              // JTAG: -11 shifts out a block of memory words, -12 shifts in a block
              if (argv == -11 || argv == -12) 
              {
                // The low half of opts is the word count and the high half is kept as extra enable
                // bits. tmp is a word address that steps once per word.
                int cnt=opts&0xFFFF;
                msk=opts&0xFFFF0000;
                // For -11 the reply stays the first word. For -12 that word is the first one
                // shifted in, and later words shift in zeros. Each captured word overwrites its
                // memory word, so the reply ends as 0 when cnt is positive.
                result=arMem(tmp<<2);
                int i=0;
                while (i < cnt) 
                {
                  if (argv == -11) 
                  {
                    // The enable value has no bits 8-11, so dojtag captures nothing and the word
                    // only goes out.
                    dojtag(0,arMem(tmp<<2),msk | 0xF);
                  }
                  if (argv == -12) 
                  {
                    result=dojtag(0,result,msk | 0xF0F);
                    awMem(tmp<<2,result);
                    result=0;
                  }
                  i++;tmp++;
                }
              }
              else
              {
                result = dojtag(argv, tmp, opts);
              }
              break;
            case 22:
              result = dompio(argv, tmp, opts);
              break;
            case 23:
              awBus(0x02000070,result);
              // The reply is written first, then after the delay argv and tmp go to the same
              // register in that order. The return avoids a second reply.
              udelay(10000);
              awBus(0x00080000,argv);
              awBus(0x00080000,tmp);
              return;
            case 26: // bus DMA, opts<0 inbound, opts>0 outbound
              // The sign of opts selects direction and its magnitude is the length. Inbound sets
              // up input channel 1 before the bus transfer. Outbound sets up output channel 1 only
              // after the transfer has been programmed and waited on.
              result = opts;
              wait4dma(16);
              if (opts < 0) 
              {
                result = -opts;
                setupDMAi(1,tmp|0x1F,tmp + result);
                awBus(0x01008008,0x02000000);
                msk = 0x34;
              }
              else
              {
                awBus(0x01008010,0);
                msk = 0x1014;
              }
              // The host address is split: bits shifted left 6 (the overflow dropped) go to one
              // register and bits 26-31 to another. For example, 0x04000010 gives 0x400 and 1, and
              // the nonzero upper part adds 0x800 to the control mask.
              awBus(0x02000058,argv<<6);
              // The shift is arithmetic, so a negative argv gives a negative upper part, which
              // does not set 0x800.
              argv >>= 26;
              if (argv > 0) 
              {
                msk |= 0x800;
              }
              awBus(0x02000044,argv);
              awBus(0x0200005C,result);
              awBus(0x02000048,msk);
              wait4dma(256);
              if (opts > 0) 
              {
                setupDMAo(1,tmp|0x1F,tmp + result);
                awBus(0x01008008,0x20000);
              }
              wait4dma(16);
              break;
            case 27:
            case 28:
              // 27 and 28 differ only in the lead word. Only the fourth shift captures (0xF00
              // bits), and its word is the reply. The last shift drops the opts bits from the
              // enable.
              result=(cmd == 27? 0xA5A5:0xD2D2);
              dojtag(-2,result,0xF|opts);
              dojtag(-2,argv,0xF|opts);
              dojtag(-2,0xB4B4,0xF|opts);
              result=dojtag(-2,tmp,0xF0F|opts);
              dojtag(-2,-1,0xF|opts);
              dojtag(-2,-1,0xF);
              break;
        }

        awBus(0x02000070, result);
    }

    /**
     * Serves one descriptor for one pass. stkloc is its byte address. Transfer size is the
     * smallest of: distance to end of host buffer, distance to next 64M boundary, frame limit and
     * hxfer. A transfer starts only if the circular card buffer has room or data, and the card and
     * host indices then advance, with wrap counters, chaining and error capture.
     */
    public static void processDMA(int stkloc)
    {
        int mcsr,ctl,stat,xfer,nhindex,hindex;
        int ccur,diff,stop,ncindex,appLimit,csize;
        int clast,space,slot,cxfer,dir;
        IceHW.DMAStruct dma;

        dma = (IceHW.DMAStruct)getObjectAt(stkloc);
        dir = dma.dir;
        // The cursor moves before any early return, so each queue entry is visited once per pass.
        dmaqp += 4;
        // A finished descriptor whose port is still running is stopped. portStop can return while
        // an output drains, so this repeats on later passes until stat is 0.
        if (dma.todo == 0) 
        {
            if (dma.stat > 0) 
            {
                portStop(dma);
            }
            return;
        }
        if (( dma.flags & 0x80000000 ) != 0)
        {
            // Flag bit 31 selects the ±2 modes: output becomes 2, and input or dir 0 becomes -2.
            dir = dir > 0 ? 2 : -2;
        }

        // start the port if it is not running yet
        if ((dma.stat == 0) && ((dir <= 0) || (dir==2) || (dma.todo == -1))) 
        {
            portStart(dma);
        }
        if (dma.todo == -1) 
        {
            if (dma.master == -1) 
            {
                // update host ip index
                if (dma.hind != 0) 
                {
                    xfer = arBus(dma.hind<<2);
                    if ( (xfer&0xFF000000)==0 && (dma.hindex&0xFF000000)!=0 )
                    {
                        dma.hcycle++;           // detect transition 0xFFxxxxxx to 0x00xxxxxx (ignore 0x00xxxxxx to 0xFFxxxxxx)
                    }
                    dma.hindex = xfer;
                }
            }
            return;
        }

        // The card-side index register: bits 6-27 give the buffer position (used for ccur) and the
        // low 5 bits are carried into the transfer control word.
        stat = arMemSync( dma.cindp<<2 );
        if (dir == -2) 
        {
            // follow the card side index
            if (stat < dma.hindex) 
            {
                if( stat <= 1 )
                    stat = dma.haddr;
                dma.hcycle++;
                if (dma.todo > 0)
                {
                    dma.todo--;
                }
            }
            dma.hindex = stat;
            updateHIP(dma,stat);
            return;
        }
        stop = dma.haddr + dma.hsize;
        xfer = stop - dma.hindex;
        // trim to end of user buffer and to the next 64M boundary
        diff = 0x04000000 - (dma.hindex & 0x03FFFFFF);
        if (xfer > diff) 
            xfer = diff;
        // check for framed system
        if (dma.frame > 0) 
        {
            if (0 == dma.appp) 
            {
                // appp is seeded with the frame size from the low 16 bits of frame. A negative
                // appp is a skip count, and its magnitude still bounds xfer.
                dma.appp = dma.frame&0xFFFF;
            }
            appLimit=dma.appp;
            if (appLimit < 0) 
            {
                appLimit = -appLimit;
            }
            if (xfer > appLimit) 
            {
                xfer = appLimit;
            }
        }
        if (xfer > dma.hxfer) 
        {
            xfer = dma.hxfer;					// trim to max transfer
        }
        // Host indices are scaled by 64 when written as byte addresses (hindex<<6) and card
        // indices by 4 (cindex<<2), so one host unit spans 16 card words.
        cxfer=xfer<<4;
        csize=dma.csize;                        // circular buffer size
        clast=dma.caddr + csize;				// end of buffer
        nhindex = dma.hindex + xfer;			// compute new dma address
        // Wrapping to haddr is detected at the end by nhindex being below hindex, which counts
        // hcycle.
        if (nhindex >= stop)                    // reset DMA address
        {
            nhindex = dma.haddr;
        }
        ncindex=dma.cindex+cxfer;				// compute new buffer index
        if (ncindex >= clast) 
        {
            ncindex -= csize;
        }
        // The mask drops bits below 6 and above 27 of the card byte address, and the shift turns
        // it into a word index comparable with cindex.
        ccur=(stat&0x0FFFFFC0)>>2;				// get cindex
        diff=ccur-dma.cindex;					// signed cindex diff
        // diff is the distance from cindex to the card position modulo csize. Equal positions
        // count as a full csize only before the first start (stat and ccycle both 0). For example,
        // csize 0x1000, cindex 0x3F00 and ccur 0x3E00 give diff 0xF00 and space 0x100.
        if (diff < 0 || ((0 == diff) && (0 == dma.stat) && (0 == dma.ccycle))) 
        {
            diff += csize;					// unsign it
        }
        space = csize - diff;					// calculate space

        // make sure there is room in the circular buffer for this xfer
        if (dir < 0) 
        {
            // For input, diff is the data available, so a transfer waits until cxfer words are
            // ready. A miss is counted when less than a quarter of the buffer is free in unframed
            // mode.
            if (diff < cxfer) 
            {
                return;
            }
            if( (space<(csize>>2)) && (dma.frame==0) )
            {
                dma.miss++;
            }
        } 
        else if (dir != 2) 
        {
            if (dma.todo == -17) 
            {
                // update port ip index
                if (0 == dma.appp) 
                {
                    // check to see if port reset (host updated cindex)
                    if (ccur != dma.cindex) 
                    {
                        // A card index that differs from cindex with no frame count pending makes
                        // the code wait for route 0x20000 to clear. It then writes cindex back to
                        // the next register and restarts or re-enables the port, and cind records
                        // the value.
                        wait4route(0x20000);
                        awMem( (dma.cindp+1)<<2, dma.cindex<<2 );
                        if (0 == dma.stat) // check if port stopped
                        {
                            portStart(dma);
                        } 
                        else 
                        {
                            awBus(0x01008008,dma.enb); 
                        }
                        // save new ip cindex to compare next time
                        dma.cind = dma.cindex;
                    }
                }
                // In this mode appp holds the live enable bits of the port rather than a frame
                // count.
                dma.appp=arBus(0x01008000)&dma.enb;
                // Waits while the gap is nonzero but under a quarter of the buffer.
                if( (diff!=0) && (diff < (csize>>2)) )
                    return;
                if( stkloc == lastStkLoc )
                {
                    slot = lastStkOff;
                }
                else
                {
                    // Descriptors lie 48 words apart from 0xFD01C000 (as in adon_nstat), so the byte
                    // offset over 48 steps by 4 a descriptor: the word offset of its host index
                    // register. It is cached to avoid dividing again. For example, 0xFD01C180 gives 8.
                    slot=stkloc - 0xFD01C000;
                    slot = _idiv(slot&0xFFFF,48);   // effective index
                    lastStkLoc = stkloc;
                    lastStkOff = slot;
                }
                // get host index from iobus
                dma.hind = arBusSync(0x02000080+slot); 
                // slot is reused as how far the host index is ahead of hindex. For example, 5
                // ahead with hxfer 8 returns and waits for more.
                slot=dma.hind-dma.hindex;
                if( (slot>=0) && (slot<dma.hxfer) )
                    return;
            }
            else if (dma.todo == -19) 
            {
                if ((dma.stat == 0) && (space >= csize)) 
                    portStart(dma);
                if (diff < cxfer)
                    return;
                if (dma.hcycle > 0) 
                {
                    dir=0;
                }
                else if( ncindex == dma.caddr ) // wrap instead of stop
                    ncindex+=csize;
            }
            else
            {
                // Ordinary output starts once half the buffer is free and keeps a 256-word margin
                // beyond cxfer. A miss is counted when a running port has under a quarter free.
                if (0 == dma.stat && (space >= (csize>>1))) 
                    portStart(dma);
                if (diff < (cxfer + 256)) 
                    return;
                if ((0 != dma.stat) && (space < (csize>>2)))
                    dma.miss++;
            }
        }

        // Breaking out skips the bus transfer, but the index updates after the block still run.
        xferBlock:
        {
            if( dma.frame > 0 )
            {
                // no transfer while the frame count is not positive
                if( dma.appp <= 0 )
                {
                    // While appp is not positive, each pass adds xfer toward zero and keeps the
                    // host index in place, while cindex still moves to ncindex below.
                    dma.appp += xfer;
                    nhindex = dma.hindex;
                    break xferBlock;
                }
                dma.appp -= xfer;
                if( 0 == dma.appp ) // special BLKCNT
                    dma.appp = -((dma.frame>>16)-1) * (dma.frame&0xFFFF);
                while( ncindex >= clast )
                    ncindex -= csize;
            }

            // start the bus transfer
            if (dma.todo != -14) 
            {
                ctl = (dma.cindex<<2)|(stat&0x0000001F);	// control word
                stop = ncindex<<2;
                hindex = dma.hindex;
                if( dir != lastDir )
                {
                    // On a change of direction, an input side waits for DMA status bit 4 and an
                    // output side for route 0x20000 before 0x01008010 is cleared.
                    if( lastDir <= 0 )
                        wait4dma(16);
                    else
                        wait4route(0x20000);
                    awBus(0x01008010,0);
                }
                if (dir != 0) 
                {
                    if (dir < 0) 
                    {
                        int tail;
                        // Input lengths are rounded up to 32 units by starting earlier. For
                        // example, xfer 0x45 has tail 5, so 27 units are added, hindex drops by
                        // 27, and ctl drops by 27*64 bytes, wrapping by csize if it falls before
                        // caddr.
                        if ((tail = (xfer&0x1F)) != 0)
                        {
                            tail = 32-tail;
                            xfer+=tail;
                            hindex-=tail;
                            ctl-=(tail<<6);
                            if( ctl < (dma.caddr<<2) )
                                ctl+=csize<<2;
                        }
                        if (wait4route(0x02000000) < 0) 
                        {
                            unlockDMA(dma);
                            return;
                        }
                        setupDMAi(1,ctl,stop);
                        wait4dma(16);
                        awBus(0x01008008,0x02000000);
                    }
                    else if ( dir != 2 ) 
                    {
                        int tail;
                        if ((tail = (xfer&7)) != 0) 
                        {
                            // Output lengths round up to a multiple of 8 with no start shift. For
                            // example, 13 becomes 16.
                            xfer+=8-tail;
                        }
                        if( wait4route(0x20000) < 0 ) 
                        {
                            unlockDMA(dma);
                            return;
                        }
                        awBus(0x01008010,0);
                    }
                    else
                    {
                        wait4dma(16);
                    } 
                }
                if (dir != 0) 
                {
                    // The host address is split and programmed as in command 26. mcsr has bit 2
                    // cleared.
                    mcsr=dma.mcsr &~4;
                    awBus(0x02000058,hindex<<6);
                    awBus(0x02000044,hindex>>26);
                    awBus(0x0200005C,xfer<<6);
                    awBus(0x02000048,mcsr);
                    wait4dma(256);
                }
                if (dir == 1) 
                {
                    // The output channel is set up after the bus transfer, in the same order as
                    // command 26.
                    setupDMAo(1,ctl,stop);
                    awBus(0x01008008,0x20000);
                }
                // Reports the host index as it was before this pass's update at the end.
                updateHIP(dma,dma.hindex);
                lastDir = dir;
            }
        }

        // The new card index being lower means the circular buffer wrapped.
        if (ncindex < dma.cindex) 
            dma.ccycle++;	// detect buffer cycle
        dma.cindex = ncindex;						// update cbuf index

        if (nhindex < dma.hindex) // xfer caused dma cycle (end of user buffer)
        {
            dma.hcycle++;	// detect dma cycle
            if(dma.todo >= 1)
                dma.todo--;			// decrement dma count

            /* if there is a chain pointer (dma.chain non-zero) then read */
            /* the next set of parameters from it */
            if((dma.todo==0)&&(dma.chain!=0))
            {
                ctl=dma.chain<<2;
                dma.haddr=arMem(ctl);
                ctl+=4;
                dma.hsize=arMem(ctl);
                ctl+=4;
                dma.todo=arMem(ctl);
                ctl+=4;
                dma.chain=arMem(ctl);
                nhindex=dma.haddr;
            }

            // check for errors at end of buffer cycle
            stat = readmod(dma.mcfg);
            // Status bit 2 flags an error, and bits 8-15 give its code. A code of 0 is stored as
            // 0x100 so err is nonzero whenever an error was seen.
            if ((stat&4) != 0) // do we have a DMA error?
            {
                dma.err = (stat>>8)&0xFF;
                if(dma.err == 0)
                    dma.err = 0x100;
            }
        }

        // Stored last so the wrap test above compares against the old hindex.
        dma.hindex = nhindex;
    }


    // Starts a port
    public static void portStart(IceHW.DMAStruct dma)
    {
        int ctl,csr,addr,val,side,enb,ro;

        side = getside(dma);

        // ro keeps the enable bits from before this port, so the group and fifo checks below act
        // only when this port is the first to turn a bit on.
        enb = arBus(0x01008000);
        ro = enb;
        enb |= dma.enb;
        // set error bits when the first port of a group is enabled
        if( ((enb&0x40003A00)!=0) &&
            ((ro&0x40003A00)==0) )
            awBus(0x40000000,1);
        if( ((enb&0x8000C500)!=0) &&
            ((ro&0x8000C500)==0) )
            awBus(0x80000000,1);
        // clear status registers of newly enabled fifos
        if( (enb&0x1200)!=0 && (ro&0x1200)==0 ) 
            awBus2z(0x40000010);
        if( (enb&0x2800)!=0 && (ro&0x2800)==0 ) 
            awBus2z(0x40000014);
        if( (enb&0x4100)!=0 && (ro&0x4100)==0 ) 
            awBus2z(0x80000010);
        if( (enb&0x8400)!=0 && (ro&0x8400)==0 ) 
            awBus2z(0x80000014);

        // The control word kept at 0xFD01FFB4 is read, modified and written back. Bits 4-7 are
        // cleared, bit 4 is always set, and bits 5 and 6 depend on mcfg bit 21 and enable bits
        // 0x99. The word is also written to 0x01008004.
        ctl = arMem(0xFD01FFB4) & ~0xF0;
        if ((dma.mcfg & 0x200000) != 0) 
        {
            ctl |= 0x20;
            if ((enb & 0x00000099) != 0) 
            {
                ctl |= 0x40;
            }
        }
        if ((dma.flags & 0x80000000) != 0) 
        {
            if (dma.dir > 0) 
            {
                ctl |= 0x200000;
            }
            else
            {
                // update host ip index
                awMem((dma.cindp^(16))<<2,dma.todo==1?0:dma.haddr);
                ctl |= 0x100000;
            } 
        }
        ctl |= 0x00000010;
        awMem(0xFD01FFB4, ctl);
        awBus(0x01008004, ctl);

        // Side 2 uses the 0x08000000 block, and sides 1 and 3 use 0x04000000. A pending module
        // word at 0xFD01FFF0 first clears the register at addr-3, then is applied by writemod
        // after the port enable.
        addr = (side==2 ? 0x08000004 : 0x04000004);
        csr = arMem(0xFD01FFF0);
        if (csr != 0) 
        {
            awBus(addr-3,0);
        }
        val = arBusSync(addr);
        // For side 3 with mcfg bit 31 the side 2 count is added, so val covers both blocks. It is
        // saved at 0xFD01FFE8.
        if ((side == 3) && ((dma.mcfg & 0x80000000) != 0)) 
        {
            val += arBus(0x08000004);
        }

        // start port
        awBus(0x01008008, dma.enb); 
        writemod(csr);

        awMem(0xFD01FFE8,val);
        awMem(0xFD01FFF0,0);
        dma.stat = 1;
        if (dma.dir < 0) 
        {
            updateHIP(dma,0);
        }
        else
        {
            if ((dma.todo > 0) || (dma.todo == -17)) 
            {
                dma.alg = 1;
            }
            if (dma.todo == -11) 
            {
                dma.stat = -1;
                dma.todo = 1;
            }
        }
    }


    // Stops a port
    public static void portStop(IceHW.DMAStruct dma)
    {
        int ctl,enb,side,ro;
        enb = dma.enb;
        side = getside(dma);

        // output port still running: let it drain first
        ro = arBus(0x01008000);
        // An output still draining writes cindex to the register after cindp once (alg moves from
        // 1 to 2). It returns while its enable bits remain set, and processDMA retries next pass.
        if ((dma.dir > 0) && (dma.alg > 0) && (dma.feed == 0))
        {
            if( dma.alg == 1 )
            {
                dma.alg = 2;
                awMem((dma.cindp + 1)<<2,dma.cindex<<2);
            }
            if ((enb&arBus(0x01008000)) != 0) 
            {
                return;
            }
        }
        dma.stat = 0; /* Flag this port as INactive */

        // stat is already 0, so getenb excludes this port. Masking with ctl^ro keeps enable bits
        // another running port still needs. For example, this port 0x1200 with another on 0x0200
        // disables only 0x1000.
        ctl = getenb();
        enb &= (ctl^ro);
        // Each group is switched off only when no remaining port uses it but it was on before.
        if( ((ctl&0x40003A00)==0) &&
            ((ro&0x40003A00)!=0) )
            awBus(0x40000000,0);
        if( ((ctl&0x8000C500)==0) &&
            ((ro&0x8000C500)!=0) )
            awBus(0x80000000,0);
        awBus(side==2 ? 0x08000001 : 0x04000001,0); 
        awBus(0x0100800C,enb);

        // Side 3 shares side 1's saved module word, so the word comes from 0xFD01FFF4 for sides 1
        // and 3 and from 0xFD01FFF8 for side 2.
        if(side==3) side=1;
        ctl=arMem(0xFD01FFF0+(side<<2));

        writemod(ctl);

        // update host ip index
        updateHIP(dma,0);
    }

    // Returns the enable bits of all active ports
    public static int getenb()
    {
        int enb,stkloc,adoff;
        IceHW.DMAStruct dma;
        enb=0;
        // The queue holds word addresses and ends at the first zero entry. Only ports with nonzero
        // stat contribute.
        for (adoff=0xFD01FE00;(stkloc=arMem(adoff))!=0; adoff+=4) 
        {
            dma = (IceHW.DMAStruct)getObjectAt(stkloc<<2);
            if (dma.stat != 0) 
            {
                enb |= dma.enb;
            }
        }
        return enb;
    }

    // return side used by the port
    public static int getside(IceHW.DMAStruct dma)
    {
        // mcfg bits 28-29 give the side. When they are zero, odd ports use side 1 and even ports
        // side 2, so the result is 1, 2 or 3.
        int side = ((dma.mcfg >> 28) & 3);
        if (0 == side) 
        {
            side = (dma.port&1)!=0 ? 1 : 2;
        }
        return side;
    }

    public static void updateHIP(IceHW.DMAStruct dma,int val)
    {
        // Word addresses at or below 0x28000 are not written.
        if( dma.hindp <= 0x28000 )
            return;
        awBus(dma.hindp<<2,val);
    }

    // Clears the bus bit and cancels the transfer
    public static void unlockDMA(IceHW.DMAStruct dma)
    {
        int mcsr = arBus(0x02000048);
        if ((mcsr&0x10) != 0) 
        {
            awBus(0x02000048,(mcsr&~0x10));
        }
        dma.todo=0;
    }

    public static int adon_mstat(int side)
    {
        int mcfg,mask,adoff,stkloc;
        IceHW.DMAStruct dma;
        mcfg=0;
        // The side number is moved to bits 28-31, and running descriptors whose mcfg shares any of
        // those bits are ORed in. For example, side 1 tests 0x10000000.
        mask = side<<28;
        adoff=0xFD01FE00;
        while( (stkloc=arMem(adoff)) != 0 )
        {
            dma = (IceHW.DMAStruct)getObjectAt(stkloc<<2);
            if( dma.stat != 0 )
            {
                if( (dma.mcfg & mask) != 0 )
                    mcfg|=dma.mcfg;
            }
            adoff+=4;
        }
        return(mcfg);
    }

    public static int adon_nstat(int dmac)
    {
        int port,stat,stki,mask,adoff,stkloc;
        IceHW.DMAStruct dma;
        stat=0;
        // Byte address of the descriptor numbered dmac, with descriptors 48 words apart from word
        // 0x27000; for example, dmac 1 gives 0x9C000. That descriptor supplies dec-1 and bit 15.
        // Other descriptors whose master is dmac each set bit 16+((port-1)>>1 & 15); for example,
        // port 5 sets bit 18.
        stki = (0x27000+(dmac-1)*48)<<2;
        adoff=0xFD01FE00;
        while( (stkloc=arMem(adoff)) != 0 )
        {
            stkloc <<= 2;
            dma = (IceHW.DMAStruct)getObjectAt(stkloc);
            if( stkloc == stki )
            {
                stat |= dma.dec-1;
                if (dma.todo != 0) 
                    stat |= 0x8000;      // active DMA bit
            }
            else if( dma.master == dmac ) // bits 31-16 : ports using stack
            {
                port = dma.port-1;
                mask = (port>>1)&0xF;
                stat |= 1<<(16+mask);
            }
            adoff+=4;
        }
        return(stat);
    }


    // Waits for a route.
    public static int wait4route(int a_mask)
    {
        int rval;
        // Returns the number of polls before the route bits clear, or -1 after more than 0xFFF0
        // polls. Polls beyond 0x1000 each add a 10-unit delay.
        for (rval=0;(arBus(0x01008000)&a_mask)!=0;rval++) 
        {
            // time out after 0xFFF0 polls, slow down after 0x1000
            if (rval > 0x0FFF0) 
            {
                return(-1);
            }
            if (rval> 0x1000) 
                udelay(10);
        }
        return(rval);
    }


    // Function to wait for user dma to complete
    public static int wait4dma(int tmask)
    {
        int ro;
        int rval;

        // Returns the poll count when the masked bits clear or when status bit 7 is set, and -1 on
        // timeout, with the same limits as wait4route.
        for (rval=0; ((ro=arBus(0x02000048))&tmask)!=0; rval++)
        {
            // give up if bit 7 of the status is set
            if ((ro&0x80)!=0)        
                return rval;

            // time out after 0xFFF0 polls, slow down after 0x1000
            if (rval > 0x0FFF0) 
                return(-1);
            if (rval> 0x1000) 
                udelay(10);
        }
        return(rval);
    }

    public static void initMC()
    {
        memz(0,0x1FFF);
        resetDMA();
    }

    public static void wfifo(int adr,int cnt)
    {
        int i,msg,tmp,rmax,dram;
        // dram is positive only when adr has some of bits 20-30 set and bit 31 clear. Those
        // transfers go through the 0xFD01FF40 staging area, refilled in 64-byte (16-word) steps
        // with ioctl 0x10040; other addresses are read directly. Each word is sent only while
        // status bit 28 is clear, and the loop has no timeout.
        dram=adr&~0xFFFFF;
        rmax=64;
        maddr=(dram>0)? 0xFD01FF40 : adr;
        for (i=0; i<cnt; ) 
        {
            if (((msg=arBusSync(0x02000048))&0x10000000)==0) 
            {
                // refill the staging buffer every 16 words
                if( (dram>0) && ((i&0xF)==0) )
                {
                    maddr=0xFD01FF40;
                    ioadr=adr;
                    ioctl=0x10040;
                    adr+=rmax;
                    maddr=0xFD01FF40;
                }
                tmp=mdata;
                awBus(0x02000000,tmp);
                i++;
            }
        }
    }

    public static void rfifo(int adr,int cnt)
    {
        int i,msg,tmp,rmax,dram;
        // Mirrors wfifo. Each word is taken only while status bit 27 is clear, and for staged
        // addresses every 16 words are flushed with ioctl 0x20040. A count that is not a multiple
        // of 16 leaves its last partial group unflushed.
        dram=adr&~0xFFFFF;
        rmax=64;
        maddr=(dram>0)? 0xFD01FF40 : adr;
        for (i=0; i<cnt;) 
        {
            if (((msg=arBusSync(0x02000048))&0x08000000)==0) 
            {
                tmp=arBus(0x02000000);
                mdata=tmp;
                i++;
                // flush the staging buffer every 16 words
                if( (dram>0) && ((i&0xF)==0) )
                {
                    maddr=0xFD01FF40;
                    ioadr=adr;
                    ioctl=0x20040;
                    adr+=rmax;
                    maddr=0xFD01FF40;
                }
            }
        }
    }

    // Functions to configure the modules
    protected static void writemod(int iom)
    {
        // A zero word is ignored. Bits 28-29 select the side block, as in command 14. For example,
        // 0x20000001 goes to 0x08400000.
        if (iom == 0) return;
        int addr=((iom>>28)&3)<<26;
        awBus(addr|0x00400000,iom);
    }

    protected static int readmod(int iom) 
    {
        if (iom==0) return(0);
        int addr=((iom>>28)&3)<<26;
        return arBus(addr|0x00400000);
    }

    // Shifts one JTAG word.
    public static int dojtag(int tms,int tdi,int ena)
    {
        // The three writes start a shift. Bit 0 of 0x0080000C is polled with no timeout.
        awBus(0x00800000,tms);
        awBus(0x00800004,tdi);
        awBus(0x00800008,ena);
        // active wait for shifter to finish...
        while ((arBus(0x0080000C)&1) != 0) { ; }   

        // When ena bits 8-11 are set, the captured word is returned; otherwise tdi is returned.
        if ((ena&0xF00) != 0) 
            return arBus(0x00800000);
        return tdi;
    }


    // Bit-banged serial register access
    public static int dompio(int adr,int data,int len)
    {
        int i,sel,uadr;
        // The device select comes from bits 24-31. The device address byte has bit 16 dropped so
        // that uadr|1 can mark a read. Bit 15 adds a middle address byte.
        sel=(adr>>24)&0xFF;
        uadr=(adr>>16)&0xFE;
        mpc_ssa(sel,1);
        mpc_dwr(sel,uadr); // Send bits 16-23
        if ((adr&0x00008000) != 0)
        {
            mpc_dwr(sel,(adr>>8)&0x7f); // send bits 8-14
        }
        mpc_dwr(sel,adr&0xff);    // send lower 8 bits of destinations addr
        // A negative len reads -len bytes, least significant first, and marks the last as final.
        // For example, -2 returns b0 | b1<<8. A positive len writes len bytes low first and
        // returns data shifted right by 8*len.
        if(len<0)
        {                    // do a read?
            len=-len;
            data=0;
            mpc_ssa(sel,-1);
            mpc_ssa(sel,1);
            mpc_dwr(sel,uadr|1); // send read command
            for (i=0;i<len;i++)
                data|=mpc_drd(sel,(i==(len-1))?1:0)<<(i<<3);
        }
        else if(len>0)
        {
            for (i=0;i<len;i++)
            {             // do a write?
                mpc_dwr(sel,data);     // send a byte
                data>>=8;
            }
        }
        mpc_ssa(sel,-1);
        return(data);
    }

    // msg pass ctl reg accessor
    public static int mpc_acc(int a_id,int output,int dir)
    {
        int input;
        // A write sends a_id<<4 with the low output bits. A read returns the register shifted by
        // 8+a_id, so callers test bit 1 of the result. Both end with a 3-unit delay.
        if (dir > 0) 
        {
            awBus(0x0080000C,(a_id<<4)|output);
        } 
        else 
        {
            input = arBus(0x0080000C);
            output = (input>>(8+a_id));
        }
        udelay(3);
        return(output);
    }

    // send start sequence
    public static void mpc_ssa(int a_id,int mode)
    {
        // Positive mode writes 0x0F then 0x0D, negative writes the reverse, and zero writes 0x05
        // alone. dompio brackets each access with 1 and -1.
        if (mode > 0) 
        {
            mpc_acc(a_id,0x0F,1);
            mpc_acc(a_id,0x0D,1);
        } 
        else if (mode < 0) 
        {
            mpc_acc(a_id,0x0D,1);
            mpc_acc(a_id,0x0F,1);
        } 
        else 
        {
            mpc_acc(a_id,0x05,1);
        }
    }

    // send byte, get ack
    public static void mpc_dwr(int a_id,int output)
    {
        int i,tmp;

        mpc_acc(a_id,0x0C,1);

        // shift out
        for (i=0;i<8;i++)
        {
            // Bit 1 carries the current bit, most significant first, and bit 0 pulses high and low
            // around it.
            tmp=(output&0x80)!=0 ? 2:0;
            mpc_acc(a_id,0x0C+tmp,1);
            mpc_acc(a_id,0x0D+tmp,1);
            mpc_acc(a_id,0x0C+tmp,1);
            output<<=1;
        }
        mpc_acc(a_id,0x04,1);  // get ack
        mpc_acc(a_id,0x05,1);
        mpc_acc(a_id,0x0C,1);
    }

    // read byte, send ack
    public static int mpc_drd(int a_id,int final_byte)
    {
        int i,output,tmp,input;

        output=0;
        for (i=0;i<8;i++)
        { // shift in
            mpc_acc(a_id,0x04,1);
            mpc_acc(a_id,0x05,1);
            input=mpc_acc(a_id,0,-1);
            // Bit 1 of the shifted input gives each bit, filled from bit 7 down.
            if ((input&2)!=0)
                output|=(1<<(7-i));
        }

        // The final byte sets bit 1 during the acknowledge phase, and other bytes keep it clear.
        tmp=0x0C+(final_byte!=0 ? 2:0);    // nak final byte
        mpc_acc(a_id,0x04,1);
        mpc_acc(a_id,tmp,1);
        mpc_acc(a_id,tmp|1,1);
        mpc_acc(a_id,tmp,1);
        mpc_acc(a_id,0x0C,1);
        return output;
    }

    protected static int dmaSync(int adr)
    {
        int t1;
        maddr=adr;
        // Returns the first read minus the second read of the same address.
        t1=mdata;
        t1-=mdata;
        return t1;
    }

    // program addresses and values for resetting
    protected static void reset()
    {
        // All-ones is written to the register read elsewhere as the port enable set. The first
        // queue entry is zeroed so the queue is empty, and the message word is cleared.
        awBus(0x01008000,-1);
        awBus(0x01008010,0);
        dmaqp = 0xFD01FE00;
        awMem(dmaqp,0);
        awMem(0xFD000000,0);
        runMode = 0;
    }

    protected static void resetDMA()
    {
        int port;

        // After the double enable-register write, the 8 input, 8 output and 32 t channels are
        // zeroed, and the control register that portStart writes is cleared.
        awBus(0x01008000,-1);
        udelay(20);
        awBus(0x01008000,-1);
        for( port=0; port<8; port++ )
            setupDMAi(port,0,0);
        for( port=0; port<8; port++ )
            setupDMAo(port,0,0);
        for( port=0; port<32; port++ )
        {
            setupDMAt(port,0);
        }
        awBus(0x01008004,0);
    }

    static void setupDMAo(int i,int cur_addr,int cfg_addr)
    {
        // Output channels follow the input ones 0x40 bytes later at 8 bytes each, with the current
        // address then the config address.
        maddr=0xFD803F40+(i<<3);
        mdata=cur_addr;
        mdata=cfg_addr;
    }

    static void setupDMAi(int i,int cur_addr,int cfg_addr)
    {
        maddr=0xFD803F00+(i<<3);
        mdata=cur_addr;
        mdata=cfg_addr;
    }

    static int getDMAi(int i)
    {
        maddr=0xFD803F00+(i<<3);
        return mdata;
    }

    static void setupDMAt(int i,int cur_addr)
    {
        maddr=0xFD800000+(i<<2);
        mdata=cur_addr;
    }

    protected static int user2jcmd(int jsel)
    {
        int icl,jcbs;
        // Bits 29-30 of jsel give icl 0, 4, 8 or 12. 12 returns a fixed word, and the others shift
        // 0x3FC3 left by 22, 18 or 14. For example, icl 4 gives 0xFF0C0000.
        if ((icl=(jsel>>27)&12) == 12) 
            return 0xF0300000;
        jcbs = (22-icl);               // translate to bit pos
        return (0x3FC3 << jcbs);
    }

    public static void processMessages()
    {
        int head,node,func,olen,size;
        int data,addr,port,type,route;

        // The header holds node, head and addr, and the payload starts at 0xFD000010. head bits
        // 0-5 are the function and bits 16-31 the reply length in bytes, which write-only
        // functions reset to 0.
        maddr = 0xFD000004;
        node = mdata;
        head = mdata;
        addr = mdata;
        func = head&0x3F;
        olen = (head>>16)&0xFFFF;
        size = olen>>2;
        data = 0xFD000010;

        switch(func)
        {
          // BUS operations
          case 1:
                busr(addr,data,size);
                break;
          case 2:
                busw(addr,data,size);
                olen = 0;
                break;

          // MEM operations
          case 3:
                memr(addr,data,size);
                break;
          case 4:
                memw(addr,data,size);
                olen = 0;
                break;
          case 15:
                memi(data,size);
                olen = 0;
                break;

          // DMA handling
          case 6:
                initAlgorithm();
                break;
          case 8:
          case 9:
                // The port is the low half of addr, type is the high half, and a fourth header
                // word carries the route bits.
                port = addr&0xFFFF;
                type = addr>>16;
                route = mdata;
                if( func == 8 ) openAlgorithm(port,type,route);
                else closeAlgorithm(port,type,route);
                break;
          case 7:
                modifyAlgorithm(data,size);
                break;

          case 14:
                busrwm(addr,data,size);
                break;
          default:
                break;

        }
        maddr = 0xFD000000;
        // The completion marker carries the reply length in bits 8-23. Its top byte differs from
        // 0x55, so run does not dispatch the message again.
        mdata = 0xAA0000AA | (olen<<8);
    }

    public static void initAlgorithm()
    {
        resetDMA();
        runMode = 0;
    }

    public static void openAlgorithm(int port,int type,int route)
    {
        // Writes the route to the register that portStart writes port enables to.
        awBus(0x01008008,route);
    }

    public static void processAlgorithm()
    {
    }

    public static void closeAlgorithm(int port,int type,int route)
    {
        // The route goes to the register portStop writes. DMA is reset only when the enable
        // register then reads 0.
        awBus(0x0100800C,route);
        if( (arBus(0x01008000)) == 0 )
        {
            resetDMA();
        }
    }

    public static void modifyAlgorithm(int data,int size)
    {
    }

    protected static void awBus2z(int addr)
    {
        // Both addr and addr+8 are cleared.
        saddr = addr;
        sdata = 0;
        saddr = addr+8;
        sdata = 0;
    }

    //=====================================================================================
    // additional ADDON calls
    //=====================================================================================
    // copies DMA indices and module registers into memory
    public static int adon_tc(int dmap, int port, int mode)
    {
        IceHW.DMAStruct dma;
        int stat, adr;
        int cindex, b, hindex, hcycle, total;
        // Writes eight words starting at 0xFD01FFC0: cindex, ccycle, hcycle, four register-derived
        // words, then hindex. A side whose status bit 7 is clear returns 0 and writes nothing.
        dma = (IceHW.DMAStruct)IceJVM.getObjectAt(dmap);
        total = 0;
        // With mcfg bit 31, side 2 is used when side 1's status bit 7 is clear, and total is flagged
        // 0x80.
        if ((dma.mcfg&0x80000000) != 0) 
        {
            adr = 0x04400000;
            stat = arBus(adr);
            if ((stat&0x80) == 0) 
            {
                adr = 0x08400000;
                total = 0x80;
            }
        } 
        else 
        {
            // Without mcfg bit 31, odd ports use the 0x04400000 block and even ports the
            // 0x08400000 block.
            adr = 0x00400000|(((port & 1) != 0) ? 0x04000000 : 0x08000000);
        }
        stat = arBus(adr);
        if ((stat&0x80) == 0) 
        {
            return(0);
        }

        cindex = dma.cindex; b = dma.ccycle;
        hindex = dma.hindex; hcycle = dma.hcycle;

        maddr = 0xFD01FFC0;
        mdata = cindex; mdata = b;
        mdata = hcycle;

        if(mode == 7)  // extra for DMA1
        {
            // Mode 7 reads five registers from offset 0x88, or 0xC8 when status bit 6 is clear.
            // The fifth is added to total and scaled by the first one's low bits. For example, b 1
            // and 0x100 give 0x400.
            adr += 0x88;
            // if bit 6 of the status is clear use the alternate registers
            if((stat & 0x40) == 0) {
                adr += 0x40;
            }
            b = 3&arBus(adr);    adr += 4;
            mdata = arBus(adr);  adr += 4;
            mdata = arBus(adr);  adr += 4;
            mdata = arBus(adr);  adr += 4;
            total += arBus(adr);

            // The first register's low 2 bits scale total by 8, 4 or 2.
            if(b==0) total <<= 3;
            else if(b==1) total <<= 2;
            else total <<= 1;
            mdata = total;
        }
        else
        {
            // Other modes copy four registers from offset 0x20, or 0x30 when status bit 6 is
            // clear.
            adr += 0x20;
            // if bit 6 of the status is clear use the alternate registers
            if((stat & 0x40) == 0) {
                adr += 0x10;
            }
            mdata = arBus(adr);  adr += 4;
            mdata = arBus(adr);  adr += 4;
            mdata = arBus(adr);  adr += 4;
            mdata = arBus(adr);  adr += 4;
        }

        mdata = hindex;

        return stat;
    }

    // read iob offset
    public static int adon_rdiob(int adr, int buf, int cnt)
    {
      int i, j, iot, tad;
        boolean isart;
      isart = false;
      i = 0;
      // The upper half selects the target and the lower half is the offset. In memory mode only
      // offset 0 reads, and it advances baddr.
      iot = adr & ~0xFFFF;
      adr &= 0x0000FFFF;
      buf = 0;

        if( (iot&0x10000000) != 0 )
        {
          if( adr == 0 )
          {
            buf = arMem(baddr);
            baddr += 4;
          }
        }
        else
        {
        // With isart false, after selecting through user2jcmd, one shift sends the offset and each
        // byte is then captured (0x303 has bits 8-9). The last byte uses 0x500 and the others
        // 0xC00. The do-while reads at least one byte even when cnt is 0.
        dojtag(0x380000DF, user2jcmd(iot), (iot | 0xF));

          if(isart) j = 0x60002|((adr&0xFF00)<<12)|((adr&0xFF)<<4);
          else j = 0x0E000300|(adr>>8)|((adr&0xFF)<<16);
        dojtag(0, j, (iot | 0xF));

          do
            {
              if(isart) tad = 9;
            else tad = ((i+1) == cnt) ? 0x500 : 0xC00;
            j = dojtag(0, tad, (iot | 0x303));
              if(isart) j = (j >> 8);
              // Bytes are packed least significant first.
              buf |= (j&0x0000FF) << (i << 3);
            } while (++i < cnt);

        dojtag(0xFF, 0, (iot | 1));
        }

      return buf;
    }

    public static int adon_wriob(int adr, int buf, int cnt)
    {
      int i, j, iot, tad;
        boolean isart;
        isart = false;
      i = 0;
      // The original data word is saved in j as the return value, since the loop shifts buf away.
      j = buf; iot = adr & ~0xFFFF;
      adr &= 0x0000FFFF;

        if( (iot&0x10000000) != 0 )
        {
          // Offsets 4 and 12 set the cursor, and offset 0 stores a word and advances it.
          if( adr == 4 || adr == 12 ) baddr=buf;
          else if( adr == 0 )
          {
            awMem(baddr,buf);
            baddr += 4;
          }
        }
        else
        {
        dojtag(0x380000DF, user2jcmd(iot), (iot | 0xF));
          if(isart) tad = 0x60002|((adr&0xFF00)<<12)|((adr&0xFF)<<4);
          else tad = 0x02000300|(adr>>8)|((adr&0xFF)<<16);
        dojtag(0, tad, (iot | 0xF));
        do
            {
              // With isart false, each shift sends the low byte tagged 0x800, least significant
              // first, and no shift captures.
              if(isart) tad = (8|((buf&0xFF)<<4));
            else tad = 0x0800 | (buf&0x00FF);
            dojtag(0, tad, (iot | 0x3));
              buf = buf>>8;
            } while (++i < cnt);
        dojtag(0xFF, 0, (iot | 1));
        }

      return j;
    }
}
